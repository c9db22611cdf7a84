/*
 * Shows and edits the shared AppConfig settings: onCreate copies each config value into an input,
 * switch or spinner, and the save button in onClick parses the controls and writes them back
 * before calling save. Other clicks handled in onClick re-run small helpers that show or hide
 * dependent layouts or rebuild the resolution list. The face algorithm version drives
 * applyModeRestrictions, which for version 1 forces several settings off and locks their controls.
 * initialCloudMode and initialFaceAlgVersion, captured at startup, are compared at save time to
 * decide whether cached faces and images are cleared, and the static settingsChanged flag records
 * changes that other code may need to react to.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class ConfigActivity extends AppCompatActivity {
    EditText featureThresholdInput;
    EditText uuidInput;
    EditText positionInput;
    EditText uploadAddressInput;
    EditText appKeyInput;
    EditText appSecretInput;
    EditText cusUidInput;
    EditText serverPortInput;
    Switch portraitSwitch;
    Switch captureFaceSwitch;
    Switch cloudModeSwitch;
    Switch showFaceInfoSwitch;
    Switch liveDetectSwitch;
    Switch uploadFaceSwitch;
    Switch debugInfoSwitch;
    Switch checkJpegSwitch;
    Switch arcodeSwitch;
    Switch uvcLivenessSwitch;
    Switch autoOpenHidSwitch;
    Spinner matchModeSpinner;
    Spinner camDetectFaceSpinner;
    Spinner serverAddressSpinner;
    Spinner resolutionSpinner;
    Spinner fpsSpinner;
    Spinner faceAlgVersionSpinner;
    /**
     * Cloud mode and algorithm version as loaded in onCreate; save compares the new config values
     * against these, not against the values from the previous save.
     */
    boolean initialCloudMode;
    int initialFaceAlgVersion;
    int selectedModeIndex;
    /**
     * Static, so it outlives this activity instance; reset to false at the end of each onCreate
     * and set true at save when orientation, cloud mode or algorithm version changes.
     */
    static boolean settingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

        featureThresholdInput = findViewById(R.id.config_feature_threshold);
        featureThresholdInput.setText(Float.toString(AppConfig.getInstance().featureThreshold));
        uuidInput = findViewById(R.id.config_uuid);
        uuidInput.setText(AppConfig.getInstance().devUuid);
        positionInput = findViewById(R.id.config_position);
        positionInput.setText(AppConfig.getInstance().devPosition);
        portraitSwitch = findViewById(R.id.config_isportrait_switch);
        portraitSwitch.setChecked(AppConfig.getInstance().isPortrait);
        captureFaceSwitch = findViewById(R.id.config_capture_face_switch);
        captureFaceSwitch.setChecked(AppConfig.getInstance().captureFace);
        matchModeSpinner = findViewById(R.id.match_mode_spinner);
        matchModeSpinner.setSelection(AppConfig.getInstance().faceMatchMode);
        liveDetectSwitch = findViewById(R.id.live_detection_switch);
        liveDetectSwitch.setChecked(AppConfig.getInstance().liveDetect);
        uploadAddressInput = findViewById(R.id.config_upload_face_address);
        uploadAddressInput.setText(AppConfig.getInstance().uploadAddress);
        uploadFaceSwitch = findViewById(R.id.config_upload_face_switch);
        uploadFaceSwitch.setChecked(AppConfig.getInstance().uploadFace);
        cloudModeSwitch = findViewById(R.id.config_cloud_mode_switch);
        cloudModeSwitch.setChecked(AppConfig.getInstance().cloudMode);
        // Captured before applyModeRestrictions runs, so if version 1 forces cloud mode off, this
        // still holds the loaded value and the next save sees a cloud mode change.
        initialCloudMode = AppConfig.getInstance().cloudMode;
        appKeyInput = findViewById(R.id.config_cloud_key);
        appKeyInput.setText(AppConfig.getInstance().appKey);
        appSecretInput = findViewById(R.id.config_cloud_secret);
        appSecretInput.setText(AppConfig.getInstance().appSecret);
        cusUidInput = findViewById(R.id.config_cloud_uid);
        cusUidInput.setText(AppConfig.getInstance().cusUid);
        debugInfoSwitch = findViewById(R.id.debug_info_switch);
        debugInfoSwitch.setChecked(AppConfig.getInstance().debugEnabled);
        showFaceInfoSwitch = findViewById(R.id.show_face_info_switch);
        showFaceInfoSwitch.setChecked(AppConfig.getInstance().showFaceInfo);
        camDetectFaceSpinner = findViewById(R.id.use_pad_detection_spinner);
        camDetectFaceSpinner.setSelection(AppConfig.getInstance().useCamDetectFace);
        serverAddressSpinner = findViewById(R.id.server_address_spinner);
        // Entry 0 is the fallback; the loop below moves to the first entry equal to the stored
        // address, and if none matches, saving replaces the stored address with entry 0's text.
        serverAddressSpinner.setSelection(0);
        String[] serverAddresses = getResources().getStringArray(R.array.cloud_server_addr);
        for (int i = 0; i < serverAddresses.length; i++) {
            if (serverAddresses[i].equals(AppConfig.getInstance().cloudServerAddr)) {
                serverAddressSpinner.setSelection(i);
                break;
            }
        }
        serverPortInput = findViewById(R.id.server_port_input);
        serverPortInput.setText(Integer.toString(AppConfig.getInstance().cloudServerPort));
        resolutionSpinner = findViewById(R.id.config_camera_resolution);
        fpsSpinner = findViewById(R.id.camera_rate);
        fpsSpinner.setSelection(AppConfig.getInstance().cameraFps);
        // Disabled, yet its position is still written back on save, so the loaded frame-rate index
        // is stored again as it is.
        fpsSpinner.setEnabled(false);
        checkJpegSwitch = findViewById(R.id.is_check_jpeg);
        checkJpegSwitch.setChecked(AppConfig.getInstance().isCheckJpeg);
        arcodeSwitch = findViewById(R.id.enable_arcode_switch);
        arcodeSwitch.setChecked(AppConfig.getInstance().enableArcode);
        uvcLivenessSwitch = findViewById(R.id.enable_uvc);
        uvcLivenessSwitch.setChecked(AppConfig.getInstance().isUvcLiveness);
        autoOpenHidSwitch = findViewById(R.id.auto_open_hid);
        autoOpenHidSwitch.setChecked(AppConfig.getInstance().autoOpenHid);
        faceAlgVersionSpinner = findViewById(R.id.config_faceAlg_version);
        faceAlgVersionSpinner.setSelection(AppConfig.getInstance().faceAlgVersion);
        initialFaceAlgVersion = AppConfig.getInstance().faceAlgVersion;
        selectedModeIndex = faceAlgVersionSpinner.getSelectedItemPosition();
        faceAlgVersionSpinner.setOnItemSelectedListener(new ConfigSpinnerListener(this));

        // These run only after every control holds its config value, because they read the switch
        // states, the stored resolution and the stored algorithm version.
        updateUploadFaceVisibility();
        updateCloudFieldsVisibility();
        refreshSpinnerState();
        applyModeRestrictions();

        TextView usbInfoText = findViewById(R.id.usb_info);
        usbInfoText.setMovementMethod(new ScrollingMovementMethod());
        StringBuilder sb = new StringBuilder();
        // The device info string is semicolon-separated; each part is put on its own line and the
        // last newline is deleted afterwards, so "a;b" becomes "a\nb".
        String[] deviceInfoParts = ARHidTransfer.instance().sUVCDeviceInfo.split(";");
        for (String dev : deviceInfoParts) {
            sb.append(dev);
            sb.append("\n");
        }
        // split always returns at least one part, so the builder holds at least one newline and
        // this deletion never runs on an empty builder.
        sb.deleteCharAt(sb.length() - 1);
        usbInfoText.setText(sb.toString());
        String ipAddress = ARUtil.getIPAddress(true);
        String mac = ARUtil.getMacAddr();
        TextView infoText = findViewById(R.id.device_ip);
        infoText.setText("ip :\t" + ipAddress + "\nmac:\t" + mac);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;

        // A landscape display with portrait not configured locks the switch; for example 1920x1080
        // with isPortrait false disables it, while a 1080x1920 display or a portrait config leaves
        // it enabled.
        if (displayHeight < screenWidth && !AppConfig.getInstance().isPortrait) {
            portraitSwitch.setEnabled(false);
        } else {
            portraitSwitch.setEnabled(true);
        }
        TextView remark = findViewById(R.id.config_remark);
        remark.setText(AppConfig.getInstance().remark);
        settingsChanged = false;
    }

    /**
     * Dispatches on the clicked view id; only the save case writes to AppConfig, back goes through
     * onBackPressed, and the switch cases only refresh dependent views.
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
                    threshold = Float.parseFloat(featureThresholdInput.getText().toString());
                    port = Integer.parseInt(serverPortInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入有效数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // From here every field is copied without condition, so values forced by
                // applyModeRestrictions survive only because it also set the matching controls.
                AppConfig.getInstance().featureThreshold = threshold;
                AppConfig.getInstance().devUuid = uuidInput.getText().toString();
                AppConfig.getInstance().devPosition = positionInput.getText().toString();
                // XOR of two booleans is true only when they differ, so the flag is set only on a
                // real orientation change; the comparison has to run before isPortrait is
                // overwritten just below.
                if (AppConfig.getInstance().isPortrait ^ portraitSwitch.isChecked()) {
                    settingsChanged = true;
                }
                AppConfig.getInstance().isPortrait = portraitSwitch.isChecked();
                AppConfig.getInstance().captureFace = captureFaceSwitch.isChecked();
                AppConfig.getInstance().faceMatchMode = matchModeSpinner.getSelectedItemPosition();
                AppConfig.getInstance().liveDetect = liveDetectSwitch.isChecked();
                AppConfig.getInstance().uploadAddress = uploadAddressInput.getText().toString();
                AppConfig.getInstance().uploadFace = uploadFaceSwitch.isChecked();
                AppConfig.getInstance().cloudMode = cloudModeSwitch.isChecked();
                AppConfig.getInstance().appKey = appKeyInput.getText().toString();
                AppConfig.getInstance().appSecret = appSecretInput.getText().toString();
                AppConfig.getInstance().cusUid = cusUidInput.getText().toString();
                AppConfig.getInstance().showFaceInfo = showFaceInfoSwitch.isChecked();
                AppConfig.getInstance().useCamDetectFace = camDetectFaceSpinner.getSelectedItemPosition();
                // Stores the entry text rather than its index, which is why onCreate finds the
                // selection by comparing strings.
                AppConfig.getInstance().cloudServerAddr = serverAddressSpinner.getSelectedItem().toString();
                AppConfig.getInstance().cloudServerPort = port;
                AppConfig.getInstance().cameraResolution = resolutionSpinner.getSelectedItemPosition();
                AppConfig.getInstance().cameraFps = fpsSpinner.getSelectedItemPosition();
                AppConfig.getInstance().isCheckJpeg = checkJpegSwitch.isChecked();
                AppConfig.getInstance().enableArcode = arcodeSwitch.isChecked();
                AppConfig.getInstance().isUvcLiveness = uvcLivenessSwitch.isChecked();
                AppConfig.getInstance().autoOpenHid = autoOpenHidSwitch.isChecked();
                AppConfig.getInstance().faceAlgVersion = faceAlgVersionSpinner.getSelectedItemPosition();
                // Saving comes after every field is assigned; the cleanup below reads the freshly
                // assigned values.
                AppConfig.getInstance().save(this);
                if (!AppConfig.getInstance().liveDetect) {
                    RecFaceCache.clearFaceHandles();
                }
                // A cloud mode flip or a different algorithm version triggers the cleanup: Glide's
                // memory cache is cleared on this thread, the cleanup task runs on a new thread,
                // and cached recognition faces are cleared. Example: loaded with version 0 and
                // saved with version 1, this runs even if cloud mode is unchanged.
                if ((initialCloudMode ^ AppConfig.getInstance().cloudMode) || (initialFaceAlgVersion != AppConfig.getInstance().faceAlgVersion)) {
                    Glide.get(this).clearMemory();
                    new Thread(new ClearConfigGlideCacheTask(this)).start();
                    RecFaceCache.clearRecFaces();
                    settingsChanged = true;
                }
                Toast.makeText(this, "保存完成", Toast.LENGTH_SHORT).show();
                return;
            case R.id.config_upload_face_switch /* 2131296656 */:
                updateUploadFaceVisibility();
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
                updateCloudFieldsVisibility();
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        // Debug info is copied into AppConfig on every pause, whether or not save was pressed;
        // onPause does not call save itself.
        AppConfig.getInstance().debugEnabled = debugInfoSwitch.isChecked();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateUploadFaceVisibility() {
        if (uploadFaceSwitch.isChecked()) {
            findViewById(R.id.config_upload_face_coverage_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.config_upload_face_coverage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * All four cloud layouts follow the one switch state, shown together or hidden together.
     */
    private void updateCloudFieldsVisibility() {
        if (cloudModeSwitch.isChecked()) {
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

    /**
     * Called from onCreate and on each liveness switch click; the rebuild reads only resources and
     * the stored resolution, not that switch.
     */
    private void refreshSpinnerState() {
        populateResolutionSpinner();
    }


    private void populateResolutionSpinner() {
        String[] resolutions = getResources().getStringArray(R.array.camera_size);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resolutions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(adapter);
        // A stored index beyond the list falls back to the first entry; with three sizes, a stored
        // 3 selects 0 while 2 selects the last. The selection comes from AppConfig, so each
        // rebuild replaces an unsaved pick with the stored one.
        if (AppConfig.getInstance().cameraResolution < resolutions.length) {
            resolutionSpinner.setSelection(AppConfig.getInstance().cameraResolution);
        } else {
            resolutionSpinner.setSelection(0);
        }
    }

    /**
     * Reads the version from AppConfig, not from the spinner. Version 0 re-enables the locked
     * controls but does not restore their values; version 1 writes useCamDetectFace 1, cloudMode
     * false and liveDetect false straight into AppConfig, mirrors them onto the controls, disables
     * them and refreshes the cloud layouts, since setChecked does not go through onClick. Other
     * versions change nothing.
     */
    final void applyModeRestrictions() {
        int mode = AppConfig.getInstance().faceAlgVersion;
        if (mode == 0) {
            camDetectFaceSpinner.setEnabled(true);
            cloudModeSwitch.setEnabled(true);
            liveDetectSwitch.setEnabled(true);
            findViewById(R.id.authorization_management).setEnabled(true);
        } else if (mode == 1) {
            AppConfig.getInstance().useCamDetectFace = 1;
            camDetectFaceSpinner.setSelection(AppConfig.getInstance().useCamDetectFace);
            camDetectFaceSpinner.setEnabled(false);
            AppConfig.getInstance().cloudMode = false;
            cloudModeSwitch.setChecked(AppConfig.getInstance().cloudMode);
            cloudModeSwitch.setEnabled(false);
            updateCloudFieldsVisibility();
            AppConfig.getInstance().liveDetect = false;
            liveDetectSwitch.setChecked(AppConfig.getInstance().liveDetect);
            liveDetectSwitch.setEnabled(false);
            findViewById(R.id.authorization_management).setEnabled(false);
        }
    }

    // Puts the default feature threshold of the current face algorithm version into the input
    static void resetThresholdForMode(ConfigActivity activity) {
        // Only versions 0 and 1 have a default; any other version leaves the input text as it is.
        // The version is read from AppConfig, and Float.toString yields "0.4" and "0.9", which
        // parse back to the same floats on save.
        if (AppConfig.getInstance().faceAlgVersion == 0) {
            activity.featureThresholdInput.setText(Float.toString(0.4F));
            return;
        }
        if (AppConfig.getInstance().faceAlgVersion == 1) {
            activity.featureThresholdInput.setText(Float.toString(0.9F));
        }
    }
}
