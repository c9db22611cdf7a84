package cn.zendetia.artosynuvctest3.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.RecFaceCache;

import com.bumptech.glide.Glide;

/**
 * Screen that loads every AppConfig setting into its widgets on create and writes them all back
 * when the save button is clicked.
 */
public class ConfigActivity extends AppCompatActivity {
    EditText exposureInput;
    EditText firstTextInput;
    EditText secondTextInput;
    EditText pathInput;
    EditText firstLabelInput;
    EditText secondLabelInput;
    EditText thirdTextInput;
    EditText countInput;
    Switch autoSwitch;
    Switch secondSwitch;
    Switch groupSwitch;
    Switch toggleSwitch;
    Switch flagSwitch;
    Switch overlaySwitch;
    Switch persistSwitch;
    Switch thirdSwitch;
    Switch fourthSwitch;
    Switch fifthSwitch;
    Switch sixthSwitch;
    Spinner modeSpinner;
    Spinner secondSpinner;
    Spinner itemSpinner;
    Spinner adapterSpinner;
    Spinner lockedSpinner;
    Spinner selectionSpinner;
    /**
     * cloudMode as it was when the screen opened; compared on save to detect a change.
     */
    boolean initialFlag;
    /**
     * faceAlgVersion as it was when the screen opened; compared on save to detect a change.
     */
    int savedMode;
    int selectedModeIndex;
    /**
     * Static, so it outlives this instance. Reset to false on every onCreate and set true on save
     * when orientation, cloud mode or algorithm version changed.
     */
    static boolean settingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

        exposureInput = (EditText) findViewById(R.id.config_feature_threshold);
        exposureInput.setText(Float.toString(AppConfig.getInstance().featureThreshold));
        firstTextInput = (EditText) findViewById(R.id.config_uuid);
        firstTextInput.setText(AppConfig.getInstance().devUuid);
        secondTextInput = (EditText) findViewById(R.id.config_position);
        secondTextInput.setText(AppConfig.getInstance().devPosition);
        autoSwitch = (Switch) findViewById(R.id.config_isportrait_switch);
        autoSwitch.setChecked(AppConfig.getInstance().isPortrait);
        secondSwitch = (Switch) findViewById(R.id.config_capture_face_switch);
        secondSwitch.setChecked(AppConfig.getInstance().captureFace);
        modeSpinner = (Spinner) findViewById(R.id.match_mode_spinner);
        modeSpinner.setSelection(AppConfig.getInstance().faceMatchMode);
        flagSwitch = (Switch) findViewById(R.id.live_detection_switch);
        flagSwitch.setChecked(AppConfig.getInstance().liveDetect);
        pathInput = (EditText) findViewById(R.id.config_upload_face_address);
        pathInput.setText(AppConfig.getInstance().uploadAddress);
        overlaySwitch = (Switch) findViewById(R.id.config_upload_face_switch);
        overlaySwitch.setChecked(AppConfig.getInstance().uploadFace);
        groupSwitch = (Switch) findViewById(R.id.config_cloud_mode_switch);
        groupSwitch.setChecked(AppConfig.getInstance().cloudMode);
        initialFlag = AppConfig.getInstance().cloudMode;
        firstLabelInput = (EditText) findViewById(R.id.config_cloud_key);
        firstLabelInput.setText(AppConfig.getInstance().appKey);
        secondLabelInput = (EditText) findViewById(R.id.config_cloud_secret);
        secondLabelInput.setText(AppConfig.getInstance().appSecret);
        thirdTextInput = (EditText) findViewById(R.id.config_cloud_uid);
        thirdTextInput.setText(AppConfig.getInstance().cusUid);
        persistSwitch = (Switch) findViewById(R.id.debug_info_switch);
        persistSwitch.setChecked(AppConfig.getInstance().debugEnabled);
        toggleSwitch = (Switch) findViewById(R.id.show_face_info_switch);
        toggleSwitch.setChecked(AppConfig.getInstance().showFaceInfo);
        secondSpinner = (Spinner) findViewById(R.id.use_pad_detection_spinner);
        secondSpinner.setSelection(AppConfig.getInstance().useCamDetectFace);
        itemSpinner = (Spinner) findViewById(R.id.server_address_spinner);
        // Falls back to the first address when the stored one is not in the cloud_server_addr
        // array.
        itemSpinner.setSelection(0);
        String[] addrArr = getResources().getStringArray(R.array.cloud_server_addr);
        for (int i = 0; i < addrArr.length; i++) {
            if (addrArr[i].equals(AppConfig.getInstance().cloudServerAddr)) {
                itemSpinner.setSelection(i);
                break;
            }
        }
        countInput = (EditText) findViewById(R.id.server_port_input);
        countInput.setText(Integer.toString(AppConfig.getInstance().cloudServerPort));
        adapterSpinner = (Spinner) findViewById(R.id.config_camera_resolution);
        lockedSpinner = (Spinner) findViewById(R.id.camera_rate);
        lockedSpinner.setSelection(AppConfig.getInstance().cameraFps);
        // Disabled, so save writes back the loaded frame-rate position unchanged.
        lockedSpinner.setEnabled(false);
        thirdSwitch = (Switch) findViewById(R.id.is_check_jpeg);
        thirdSwitch.setChecked(AppConfig.getInstance().isCheckJpeg);
        fourthSwitch = (Switch) findViewById(R.id.enable_arcode_switch);
        fourthSwitch.setChecked(AppConfig.getInstance().enableArcode);
        fifthSwitch = (Switch) findViewById(R.id.enable_uvc);
        fifthSwitch.setChecked(AppConfig.getInstance().isUvcLiveness);
        sixthSwitch = (Switch) findViewById(R.id.auto_open_hid);
        sixthSwitch.setChecked(AppConfig.getInstance().autoOpenHid);
        selectionSpinner = (Spinner) findViewById(R.id.config_faceAlg_version);
        selectionSpinner.setSelection(AppConfig.getInstance().faceAlgVersion);
        savedMode = AppConfig.getInstance().faceAlgVersion;
        selectedModeIndex = selectionSpinner.getSelectedItemPosition();
        selectionSpinner.setOnItemSelectedListener(new ConfigSpinnerListener(this));

        // Runs after all widgets are loaded so that applyModeRestrictions can override their
        // checked and selected states.
        updateOverlayVisibility();
        updateGroupVisibility();
        refreshSpinnerState();
        // Works from the stored faceAlgVersion, not the spinner. Mode 1 also overwrites
        // useCamDetectFace, cloudMode and liveDetect in AppConfig, which are kept only if the user
        // saves.
        applyModeRestrictions();

        TextView usbinfo = (TextView) findViewById(R.id.usb_info);
        usbinfo.setMovementMethod(new ScrollingMovementMethod());
        StringBuilder sb = new StringBuilder();
        // split always yields at least one element, so at least one newline is appended below.
        String[] uvDevInfo = ARHidTransfer.instance().sUVCDeviceInfo.split(";");
        for (String dev : uvDevInfo) {
            sb.append(dev);
            sb.append("\n");
        }
        // Drops the trailing newline; the builder is never empty here.
        sb.deleteCharAt(sb.length() - 1);
        usbinfo.setText(sb.toString());
        String ipAddress = ARUtil.getIPAddress(true);
        String mac = ARUtil.getMacAddr();
        TextView infoText = (TextView) findViewById(R.id.device_ip);
        infoText.setText("ip :\t" + ipAddress + "\nmac:\t" + mac);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;

        // A landscape display with a landscape setting locks the orientation switch.
        if (displayHeight < screenWidth && !AppConfig.getInstance().isPortrait) {
            autoSwitch.setEnabled(false);
        } else {
            autoSwitch.setEnabled(true);
        }
        TextView remark = (TextView) findViewById(R.id.config_remark);
        remark.setText(AppConfig.getInstance().remark);
        settingsChanged = false;
    }

    /**
     * Handles clicks for the buttons and switches by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.config_back_btn /* 2131296454 */:
                onBackPressed();
                return;
            case R.id.config_save_btn /* 2131296458 */:
                // An empty or non-numeric threshold or port is refused before any setting is
                // assigned.
                float threshold;
                int port;
                try {
                    threshold = Float.parseFloat(exposureInput.getText().toString());
                    port = Integer.parseInt(countInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入有效数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppConfig.getInstance().featureThreshold = threshold;
                AppConfig.getInstance().devUuid = firstTextInput.getText().toString();
                AppConfig.getInstance().devPosition = secondTextInput.getText().toString();
                // XOR is true only when the stored orientation and the switch differ.
                if (AppConfig.getInstance().isPortrait ^ autoSwitch.isChecked()) {
                    settingsChanged = true;
                }
                AppConfig.getInstance().isPortrait = autoSwitch.isChecked();
                AppConfig.getInstance().captureFace = secondSwitch.isChecked();
                AppConfig.getInstance().faceMatchMode = modeSpinner.getSelectedItemPosition();
                AppConfig.getInstance().liveDetect = flagSwitch.isChecked();
                AppConfig.getInstance().uploadAddress = pathInput.getText().toString();
                AppConfig.getInstance().uploadFace = overlaySwitch.isChecked();
                AppConfig.getInstance().cloudMode = groupSwitch.isChecked();
                AppConfig.getInstance().appKey = firstLabelInput.getText().toString();
                AppConfig.getInstance().appSecret = secondLabelInput.getText().toString();
                AppConfig.getInstance().cusUid = thirdTextInput.getText().toString();
                AppConfig.getInstance().showFaceInfo = toggleSwitch.isChecked();
                AppConfig.getInstance().useCamDetectFace = secondSpinner.getSelectedItemPosition();
                // Stores the address text itself, which the loop in onCreate matches against the
                // array.
                AppConfig.getInstance().cloudServerAddr = itemSpinner.getSelectedItem().toString();
                AppConfig.getInstance().cloudServerPort = port;
                AppConfig.getInstance().cameraResolution = adapterSpinner.getSelectedItemPosition();
                AppConfig.getInstance().cameraFps = lockedSpinner.getSelectedItemPosition();
                AppConfig.getInstance().isCheckJpeg = thirdSwitch.isChecked();
                AppConfig.getInstance().enableArcode = fourthSwitch.isChecked();
                AppConfig.getInstance().isUvcLiveness = fifthSwitch.isChecked();
                AppConfig.getInstance().autoOpenHid = sixthSwitch.isChecked();
                AppConfig.getInstance().faceAlgVersion = selectionSpinner.getSelectedItemPosition();
                AppConfig.getInstance().save(this);
                // Cached face handles are cleared whenever live detection ends up off, whether or
                // not it changed.
                if (!AppConfig.getInstance().liveDetect) {
                    RecFaceCache.clearFaceHandles();
                }
                // A switch of cloud mode or algorithm version clears the Glide caches, one part on
                // a new thread, and the recognised-face cache.
                if ((initialFlag ^ AppConfig.getInstance().cloudMode) || (savedMode != AppConfig.getInstance().faceAlgVersion)) {
                    Glide.get((Context) this).clearMemory();
                    new Thread(new ClearConfigGlideCacheTask(this)).start();
                    RecFaceCache.clearRecFaces();
                    settingsChanged = true;
                }
                Toast.makeText(this, "保存完成", Toast.LENGTH_SHORT).show();
                return;
            case R.id.config_upload_face_switch /* 2131296656 */:
                updateOverlayVisibility();
                return;
            case R.id.enable_uvc /* 2131296665 */:
                refreshSpinnerState();
                return;
            case R.id.authorization_management /* 2131296315 */:
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("authdialog");
                if (prev != null) {
                    ft.remove(prev);
                    return;
                }
                return;
            case R.id.config_cloud_mode_switch /* 2131296647 */:
                updateGroupVisibility();
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        // The debug switch is copied into AppConfig on every pause, independently of the save
        // button.
        AppConfig.getInstance().debugEnabled = persistSwitch.isChecked();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateOverlayVisibility() {
        if (overlaySwitch.isChecked()) {
            findViewById(R.id.config_upload_face_coverage_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.config_upload_face_coverage_layout).setVisibility(View.GONE);
        }
    }

    private void updateGroupVisibility() {
        if (groupSwitch.isChecked()) {
            findViewById(R.id.cloud_key_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cloud_secret_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cloud_uid_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cloud_enable_ocr_layout).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.cloud_key_layout).setVisibility(View.GONE);
        findViewById(R.id.cloud_secret_layout).setVisibility(View.GONE);
        findViewById(R.id.cloud_uid_layout).setVisibility(View.GONE);
        findViewById(R.id.cloud_enable_ocr_layout).setVisibility(View.GONE);
    }

    private void refreshSpinnerState() {
        boolean isUvc = fifthSwitch.isChecked();
        populateAdapterSpinner();
    }


    private void populateAdapterSpinner() {
        String[] resolutions = getResources().getStringArray(R.array.camera_size);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resolutions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterSpinner.setAdapter(adapter);
        // A stored index beyond the camera_size array falls back to the first resolution.
        if (AppConfig.getInstance().cameraResolution < resolutions.length) {
            adapterSpinner.setSelection(AppConfig.getInstance().cameraResolution);
        } else {
            adapterSpinner.setSelection(0);
        }
    }

    final void applyModeRestrictions() {
        int mode = AppConfig.getInstance().faceAlgVersion;
        // Mode 0 re-enables the controls that mode 1 locks.
        if (mode == 0) {
            secondSpinner.setEnabled(true);
            groupSwitch.setEnabled(true);
            flagSwitch.setEnabled(true);
            ((Button) findViewById(R.id.authorization_management)).setEnabled(true);
        } else if (mode == 1) {
            AppConfig.getInstance().useCamDetectFace = 1;
            secondSpinner.setSelection(AppConfig.getInstance().useCamDetectFace);
            secondSpinner.setEnabled(false);
            AppConfig.getInstance().cloudMode = false;
            groupSwitch.setChecked(AppConfig.getInstance().cloudMode);
            groupSwitch.setEnabled(false);
            // Hides the cloud fields now that the switch is forced off.
            updateGroupVisibility();
            AppConfig.getInstance().liveDetect = false;
            flagSwitch.setChecked(AppConfig.getInstance().liveDetect);
            flagSwitch.setEnabled(false);
            ((Button) findViewById(R.id.authorization_management)).setEnabled(false);
        }
    }

    // Puts the default feature threshold of the current face algorithm version into the input
    static void resetThresholdForMode(ConfigActivity activity) {
        // Version 0 gets 0.4 and version 1 gets 0.9. Any other version leaves the input as it is.
        if (AppConfig.getInstance().faceAlgVersion == 0) {
            activity.exposureInput.setText(Float.toString(0.4F));
            return;
        }
        if (AppConfig.getInstance().faceAlgVersion == 1) {
            activity.exposureInput.setText(Float.toString(0.9F));
        }
    }
}
