/*
 * Settings screen that loads stored preferences into switches, spinners, text inputs and two
 * stepped values, then writes each user change back to SharedPrefs and, for several settings, also
 * to the camera through UVCCameraHelper or the ARHidTransfer singleton. onCreate binds the views,
 * registers this activity as a HID status callback and runs loadSettings before attaching any
 * listener. resetSettings rewrites defaults and then calls loadSettings again. The offset and
 * alarm values move in 0.1 steps computed with BigDecimal, with bounds checked in onClick.
 * resultChanged, set through markResultChanged, decides whether leaving the screen returns
 * RESULT_OK.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.dialog.FileSelectListener;
import cn.zendetia.artosynuvctest3.util.InfoDeleter;
import cn.zendetia.artosynuvctest3.util.RangeInputFilter;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.aruvclib.ARHidTransfer;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.test.log.FileLogger;
import com.tencent.bugly.beta.Beta;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 系统设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, FileSelectListener, ARHidTransfer.StatusCallback {
    private static final String TAG = SettingActivity.class.getSimpleName();

    TextView jzzValueText;
    TextView bjzValueText;
    private TextView versionText;//版本号显示
    Spinner languageSpinner;
    Spinner voiceTypeSpinner;
    Spinner hwSpinner;
    EditText lpzsInput;
    EditText intervalInput;
    Switch cameraCacheSwitch;
    Switch mirrorSwitch;
    Switch faceAeSwitch;
    private Switch faceToBodySwitch;
    Switch arMaskSwitch;
    Switch dcwSwitch;
    Spinner temperatureTypeSpinner;
    Spinner irDisplayModeSpinner;

    private LinearLayout devModeLayout;
    private ImageView hiddenImage;
    private LinearLayout backLayout;
    /**
     * Chooses what onFileSelected sends: 0 sends the chosen path as firmware, and any other value
     * sends it as a plain file.
     */
    int transferMode;
    ARHidTransfer hidTransfer;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    private int lastCommand = -1;
    private boolean initialized = false;
    /**
     * Sliding window of the last five tap times on the version row, oldest first; its entries stay
     * zero until five taps have been recorded.
     */
    long[] tapTimestamps = new long[5];//用于记录连续点击时间的数组

    private boolean cacheEnabled = true;

    /**
     * Offset sent to the camera through setCalibrationOffset and saved as key_jzz. The buttons
     * only step it while it is below 5.0 or above -5.0, so stepping from 0 keeps it within -5.0 to
     * 5.0.
     */
    private float jzzOffset = 0.0f;
    /**
     * Alarm threshold, always held in Celsius and converted only for display; the buttons step it
     * within 30.0 to 38.0.
     */
    private float bjzValue = 36.8f;
    private int temperatureType = 0;

    /**
     * Both operands pass through Float.toString, so the sum is exact in decimal before it is
     * rounded back to float; this keeps repeated steps on one-decimal values, e.g. 36.8 becomes
     * 36.9.
     */
    private static float increaseByStep(float originalValue) {
        // 转换为BigDecimal对象，避免浮点误差
        BigDecimal bigDecimal = new BigDecimal(Float.toString(originalValue));
        // 加上0.1
        BigDecimal step = new BigDecimal(Float.toString(0.1f));
        bigDecimal = bigDecimal.add(step);
        // 转换为float类型并返回
        return bigDecimal.floatValue();
    }

    /**
     * Same approach with subtraction; e.g. 30.1 becomes 30.0, which then fails the
     * greater-than-30.0 check, so no further steps are taken.
     */
    private static float decreaseByStep(float originalValue) {
        // 转换为BigDecimal对象，避免浮点误差
        BigDecimal bigDecimal = new BigDecimal(Float.toString(originalValue));
        // 减去0.1
        BigDecimal step = new BigDecimal(Float.toString(0.1f));
        bigDecimal = bigDecimal.subtract(step);
        // 转换为float类型并返回
        return bigDecimal.floatValue();
    }

    /**
     * Set only through markResultChanged and read by onBackPressed to choose the activity result.
     */
    boolean resultChanged = false;

    // 标记设置已更改，返回时回传结果
    static boolean markResultChanged(SettingActivity activity) {
        activity.resultChanged = true;
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_setting_main);
        TextView titleBar = findViewById(R.id.id_new_title_bar);
        titleBar.setText(R.string.string_30);
        devModeLayout = findViewById(R.id.setting_dev_mode_layout);
        hiddenImage = findViewById(R.id.setting_hidden_item);
        backLayout = findViewById(R.id.setting_back_layout);
        hiddenImage.setVisibility(View.GONE);
        // The HID transfer object is a shared instance; this activity registers as its status
        // callback here and unregisters in onDestroy.
        hidTransfer = ARHidTransfer.instance();
        hidTransfer.addCallback(this);
        faceToBodySwitch = findViewById(R.id.face2body_switch);
        // 画面缓存开关
        cameraCacheSwitch = findViewById(R.id.cache_mode_switch);
        // 镜像开关
        mirrorSwitch = findViewById(R.id.mirror_show_mode_switch);
        hwSpinner = findViewById(R.id.hwgwcs);
        languageSpinner = findViewById(R.id.preset_value);
        voiceTypeSpinner = findViewById(R.id.voice_type);
        jzzValueText = findViewById(R.id.jzz_text_view2);
        bjzValueText = findViewById(R.id.bjz_text_view2);
        lpzsInput = findViewById(R.id.lpzs);
        intervalInput = findViewById(R.id.sjjg);
        faceAeSwitch = findViewById(R.id.kssyzdkggxjsz);
        dcwSwitch = findViewById(R.id.kl_switch);
        // 版本号
        versionText = findViewById(R.id.setting_version_text);
        //体温类型
        temperatureTypeSpinner = findViewById(R.id.tl_temperature_type_value);
        // 显示模式
        irDisplayModeSpinner = findViewById(R.id.display_mode_value);
        // 戴口罩开关
        arMaskSwitch = findViewById(R.id.maskai_switch);
        // Widgets are filled before listeners are attached, so the setChecked calls inside
        // loadSettings do not trigger the checked-change handlers that write preferences.
        loadSettings();
        backLayout.setOnClickListener(this);
        // Mirror and mask use click listeners rather than checked-change listeners, so setChecked
        // from code never re-enters them; each click handler sets the final checked state itself.
        mirrorSwitch.setOnClickListener(view -> toggleCameraMirror(view));
        arMaskSwitch.setOnClickListener(view -> toggleArMask(view));
        cameraCacheSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onCameraCacheChanged(compoundButton, isChecked));
        faceToBodySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onFaceToBodyChanged(compoundButton, isChecked));
        // 添加文本监听器
        lpzsInput.addTextChangedListener(new LpzsTextWatcher(this));
        intervalInput.addTextChangedListener(new SjjgTextWatcher(this));
        // 添加选择监听器
        voiceTypeSpinner.setOnItemSelectedListener(new VoiceTypeSelectListener(this));
        hwSpinner.setOnItemSelectedListener(new HwgwcsSelectListener(this));
        languageSpinner.setOnItemSelectedListener(new LanguageSelectListener(this));
        temperatureTypeSpinner.setOnItemSelectedListener(new TemperatureTypeListener(this));
        irDisplayModeSpinner.setOnItemSelectedListener(new DisplayModeListener(this));
        dcwSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onDcwChanged(compoundButton, isChecked));
        faceAeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onFaceAeChanged(compoundButton, isChecked));

        // 检查更新
        Beta.checkUpgrade(false, true);
    }

    /**
     * Reads each displayed setting from SharedPrefs, falling back to its default, and pushes it
     * into the widgets. After a reset the listeners are already attached, so a value that changes
     * here can fire the save handlers again.
     */
    private void loadSettings() {
        // 加载加减值和报警值
        jzzOffset = SharedPrefs.getInstance(this).getFloat("key_jzz", 0.0f);
        bjzValue = SharedPrefs.getInstance(this).getFloat("key_bjz", 36.8f);
        temperatureType = SharedPrefs.getInstance(this).getInt("temperature_type", 0);
        temperatureTypeSpinner.setSelection(temperatureType, true);

        // 加载开关状态
        mirrorSwitch.setChecked(SharedPrefs.getInstance(this).getBoolean("key_kjgxjsz", true));
        cameraCacheSwitch.setChecked(SharedPrefs.getInstance(this).getBoolean("key_camera_cache", true));
        hwSpinner.setSelection(SharedPrefs.getInstance(this).getInt("key_hwgwcs", 1), true);
        languageSpinner.setSelection(languageIndex, true);
        int voiceValue = SharedPrefs.getInstance(this).getInt("key_voice_type", 1);
        // Caps the stored index at 2 before selecting it; the display mode below is capped at 1 in
        // the same way.
        voiceValue = Math.min(voiceValue, 2); // 最大为2
        voiceTypeSpinner.setSelection(voiceValue);
        // 限制输入范围
        lpzsInput.setFilters(new InputFilter[]{new RangeInputFilter(120)});
        lpzsInput.setText(String.valueOf(SharedPrefs.getInstance(this).getInt("key_lpzs", 1)));
        // 限制输入范围
        intervalInput.setFilters(new InputFilter[]{new RangeInputFilter(50)});
        intervalInput.setText(String.valueOf(SharedPrefs.getInstance(this).getInt("key_sjjg", 1)));
        // 更新显示
        jzzValueText.setText(String.valueOf(jzzOffset));
        bjzValueText.setText(formatTemperature(bjzValue));
        dcwSwitch.setChecked(SharedPrefs.getInstance(this).getBoolean("key_dcwkg"));
        faceAeSwitch.setChecked(SharedPrefs.getInstance(this).getBoolean("key_faceae"));
        faceToBodySwitch.setChecked((SharedPrefs.getInstance(this).getBoolean("key_face_to_body", true)));
        arMaskSwitch.setChecked((SharedPrefs.getInstance(this).getBoolean("ar_mask_ae", true)));
        int irDisplayMode = SharedPrefs.getInstance(this).getInt("ir_display_mode", 0);
        irDisplayMode = Math.min(irDisplayMode, 1);
        irDisplayModeSpinner.setSelection(irDisplayMode, true);
        // The developer section stays hidden until dev_mode_enable has been set by five quick taps
        // on the version row.
        int devVisibility = SharedPrefs.getInstance(this).getBoolean("dev_mode_enable", false) ?
                View.VISIBLE : View.GONE;
        devModeLayout.setVisibility(devVisibility);
        // Errors in the version lookup are caught so the rest of the screen still loads.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionText.setText(version);
            String fwVerStr = UVCCameraHelper.getInstance().getFirmwareVersion();
            if (!TextUtils.isEmpty(fwVerStr)) {
                // Only the part after the last '-' of the firmware string is kept and shown as
                // version_firmware, e.g. "x-y-z" appends "_z"; an empty firmware string leaves
                // only the app version.
                String[] temp = fwVerStr.split("-");
                fwVerStr = temp[temp.length - 1];
                versionText.setText(String.format("%s_%s", version, fwVerStr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a Celsius value and returns it with one decimal in the unit chosen app-wide: type 0
     * keeps Celsius, and any other type converts to Fahrenheit, e.g. 36.8 becomes 98.24 and is
     * shown as "98.2".
     */
    private static String formatTemperature(float tempCelsius) {
        float display = ExApplication.getInstance().getTemperatureType() == 0
                ? tempCelsius
                : tempCelsius * 1.8f + 32.0f; // 转华氏度
        return String.format("%.1f", display);
    }

    private void onCameraCacheChanged(CompoundButton compoundButton, boolean isChecked) {
        // 保存开关配置
        SharedPrefs.getInstance(this).putBoolean("key_camera_cache", isChecked);
    }

    private void onDcwChanged(CompoundButton compoundButton, boolean isChecked) {
        // 保存开关配置
        SharedPrefs.getInstance(this).putBoolean("key_dcwkg", isChecked);
    }

    private void onFaceAeChanged(CompoundButton compoundButton, boolean isChecked) {
        // 保存开关配置
        SharedPrefs.getInstance(this).putBoolean("key_faceae", isChecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addCallback call in onCreate.
        hidTransfer.removeCallback();
    }

    /**
     * Rewrites a fixed set of keys to their defaults and sends offset 0.0 and threshold 36.8 to
     * the camera, so the device matches the stored values. The cache, dcw, face AE, face-to-body,
     * mask, voice type, temperature type and display mode keys are left as they are; loadSettings
     * then refreshes the widgets.
     */
    private void resetSettings(DialogInterface dialog, int which) {
        SharedPrefs.getInstance(this).putBoolean("key_kjgxjsz", true);
        SharedPrefs.getInstance(this).putBoolean("key_kjgxzsz", false);
        SharedPrefs.getInstance(this).putBoolean("key_hwgxzsz", false);
        SharedPrefs.getInstance(this).putBoolean("key_hwgxjsz", true);
        SharedPrefs.getInstance(this).putInt("key_hwgwcs", 1);
        SharedPrefs.getInstance(this).putInt("key_lpzs", 1);
        SharedPrefs.getInstance(this).putInt("key_sjjg", 1);
        SharedPrefs.getInstance(this).putBoolean("key_bjsy", true);
        SharedPrefs.getInstance(this).putBoolean("key_voice_of_normal_enable", false);
        SharedPrefs.getInstance(this).putFloat("key_jzz", 0.0f);
        SharedPrefs.getInstance(this).putFloat("key_bjz", 36.8f);
        UVCCameraHelper.getInstance().setCalibrationOffset(0.0f);
        UVCCameraHelper.getInstance().setAlarmThreshold(36.8f);
        UVCCameraHelper.getInstance().setColorMode(1);
        loadSettings();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_layout:
                // 返回按钮
                onBackPressed();
                break;
            case R.id.id_new_reset:
                // 恢复默认设置
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.string_168);
                builder.setMessage(R.string.string_167);
                // The negative button performs the reset and the positive button only closes the
                // dialog.
                builder.setNegativeButton(R.string.string_166, (d, w) -> resetSettings(d, w));
                builder.setPositiveButton(R.string.string_21, (d, w) -> dismissDialog(d, w));
                builder.show();
                break;
            case R.id.setting_version_layout:
                // Shift the window left and put the current tap last; if the oldest of the five
                // taps falls within the last 1000 ms, all five taps happened inside one second.
                System.arraycopy(tapTimestamps, 1, tapTimestamps, 0, tapTimestamps.length - 1);
                tapTimestamps[tapTimestamps.length - 1] = SystemClock.uptimeMillis();
                // 1秒内连续点击5次开启开发者设置
                if (tapTimestamps[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    // 重置点击时间数组
                    tapTimestamps = new long[5];
                    // The window was just replaced, so the next unlock needs five fresh taps; the
                    // flag persists, so the section stays visible on later visits.
                    SharedPrefs.getInstance(this).putBoolean("dev_mode_enable", true);
                    Toast.makeText(this, "已开启开发者设置", Toast.LENGTH_LONG).show();
                    // 显示开发者设置
                    devModeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.jzz_add_btn:
                // Steps only while the value is below 5.0; the new value is shown, saved and then
                // sent to the camera, in that order.
                if (jzzOffset < 5.0f) {
                    jzzOffset = increaseByStep(jzzOffset);
                    jzzValueText.setText(String.valueOf(jzzOffset));
                    SharedPrefs.getInstance(this).putFloat("key_jzz", jzzOffset);
                    // 设置加减值到摄像头
                    UVCCameraHelper.getInstance().setCalibrationOffset(jzzOffset);
                }
                break;
            case R.id.jzz_sub_btn:
                if (jzzOffset > -5.0f) {
                    jzzOffset = decreaseByStep(jzzOffset);
                    jzzValueText.setText(String.valueOf(jzzOffset));
                    SharedPrefs.getInstance(this).putFloat("key_jzz", jzzOffset);
                    // 设置加减值到摄像头
                    UVCCameraHelper.getInstance().setCalibrationOffset(jzzOffset);
                }
                break;
            case R.id.bjz_sub_btn:
                // Lower bound 30.0: at or below it the button does nothing. The label uses
                // formatTemperature, while the saved and sent value stays in Celsius.
                if (bjzValue > 30.0f) {
                    bjzValue = decreaseByStep(bjzValue);
                    bjzValueText.setText(formatTemperature(bjzValue));
                    SharedPrefs.getInstance(this).putFloat("key_bjz", bjzValue);

                    // 设置报警值到摄像机
                    UVCCameraHelper.getInstance().setAlarmThreshold(bjzValue);
                }
                break;
            case R.id.bjz_add_btn:
                // Upper bound 38.0: e.g. 37.9 steps to 38.0, and later presses are ignored.
                if (bjzValue < 38.0f) {
                    bjzValue = increaseByStep(bjzValue);
                    bjzValueText.setText(formatTemperature(bjzValue));
                    SharedPrefs.getInstance(this).putFloat("key_bjz", bjzValue);

                    UVCCameraHelper.getInstance().setAlarmThreshold(bjzValue);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFileSelected(String filePath) {
        FileLogger.logInfo(TAG, String.format("File********%s", filePath));
        // A null path is logged above and otherwise ignored.
        if (filePath == null) {
            return;
        }
        if (this.transferMode == 0) {
            hidTransfer.TransFirmware(filePath);
        } else {
            hidTransfer.TransFile(filePath);
        }
    }


    public void clearCache(View view) {
        // The progress dialog is shown first; InfoDeleter then reports through a ClearCacheHandler
        // that holds this activity.
        showProgressDialog(getString(R.string.clearing_with_period));
        InfoDeleter.clearAll(new ClearCacheHandler(this));
    }

    @Override
    public void onBackPressed() {
        // Callers receive RESULT_OK only if some setting marked resultChanged; otherwise the
        // default result is left in place.
        if (resultChanged) setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        FileLogger.logDebug(TAG, "dispatchKeyEvent: ------>" + keyCode);
        FileLogger.logDebug(TAG, "dispatchKeyEvent: ------>" + event.getAction());
        // Every back key event is handled here and is not passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void onFaceToBodyChanged(CompoundButton compoundButton, boolean isChecked) {
        // The camera call runs first. The preference is saved whatever ret is, and the success
        // toast appears only when ret is 0.
        int ret = UVCCameraHelper.getInstance().setFaceToBody(isChecked);
        // 保存开关配置
        SharedPrefs.getInstance(this).putBoolean("key_face_to_body", isChecked);
        if (ret == 0) {
            showToast(String.format("%s %s", getString(R.string.str_xh_mode), getString(R.string.success)));
        }
    }

    /**
     * Sends the opposite of the stored mask state as commonSettings.recogRespirator in a JSON body
     * with command 0x8F.
     */
    private void toggleArMask(View view) {
        // 获取当前戴口罩开关状态
        boolean currentlyEnabled = SharedPrefs.getInstance(this)
                .getBoolean("ar_mask_ae", true);
        JSONObject jsonObject = new JSONObject();
        JSONObject childObject = new JSONObject();
        try {
            childObject.put("recogRespirator", String.valueOf(!currentlyEnabled));
            jsonObject.put("commonSettings", childObject);
            String body = jsonObject.toString();
            boolean result = hidTransfer.sendArstackConfig(0x8F, body.getBytes());
            if (result) {
                // 记录最后发送的命令
                this.lastCommand = 0x8F;
                FileLogger.logDebug(TAG, "set_camera_mask common setting config success");
            } else {
                FileLogger.logDebug(TAG, "set_camera_mask send config failed");
            }
            // result != currentlyEnabled flips the state only when the send succeeded: stored true
            // with success gives false, and stored true with failure keeps true. The toast, the
            // switch and the preference all use this value.
            showToast(result != currentlyEnabled ?
                    getString(R.string.str_mask_open) : getString(R.string.str_mask_close));
            arMaskSwitch.setChecked(result != currentlyEnabled);
            // 记录偏好设置
            SharedPrefs.getInstance(this).putBoolean("ar_mask_ae",
                    result != currentlyEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logDebug(TAG, "参数格式错误");
        }
    }

    /**
     * Builds a console command carrying the stored mirror flag as 1 or 0, adds a second line for
     * camera 1 when isUvcLiveness is set, sends it over HID, and also calls setHardwareMirror with
     * the same flag.
     */
    private void toggleCameraMirror(View view) {
        int enableMirror = SharedPrefs.getInstance(this).getBoolean("key_kjgxjsz", true) ? 1 : 0;
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("test_cam_src --enable_mirror ").append(enableMirror);
        // 双目相机时同时设置第二路
        if (AppConfig.getInstance().isUvcLiveness) {
            cmdBuilder.append("\r\n").append("test_cam_src --name 1 --enable_mirror ").append(enableMirror);
        }
        // 发送命令 成功为1
        int ret = hidTransfer.SendUCmd(cmdBuilder.toString()) ? 1 : 0;
        if (ret == 1) {
            // 日志
            FileLogger.logDebug(TAG, "cameraMirror:  send enable mirror command ok");
        } else {
            // 日志
            FileLogger.logDebug(TAG, "cameraMirror:  send enable mirror command fail");
        }
        // 通过接口修改
        String result = UVCCameraHelper.getInstance().setHardwareMirror(enableMirror);
        FileLogger.logDebug(TAG, "hwMirror---->" + result);
        // 切换UI显示状态
        mirrorSwitch.setChecked(ret != enableMirror);
        // 显示Toast
        showToast(getString(ret != enableMirror ? R.string.str_mirror_open : R.string.str_mirror_close));
        // 记录偏好配置
        SharedPrefs.getInstance(this).putBoolean("key_kjgxjsz", ret != enableMirror);
    }

    @Override
    public void onStatusChange(cn.zendetia.artranslib.DeviceEvent type, String msg, int value) {
    }
}
