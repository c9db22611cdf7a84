/*
 * Applies stored settings to the UVC camera once it opens. The alarm threshold, calibration
 * offset, color mode and face-to-body option are read from SharedPrefs and passed to the
 * UVCCameraHelper singleton, and the results of some of these calls are logged. It then builds a
 * mirror command for the camera source and sends it through ARHidTransfer. When AppConfig's
 * isUvcLiveness is set, the command gets a second line for camera name 1. The hardware mirror is
 * also set. The other camera callbacks do nothing.
 */
package cn.zendetia.artosynuvctest3.activity;

import cn.zendetia.aruvclib.ARHidTransfer;

import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.test.log.FileLogger;

final class CameraOpenCallback implements AbstractUVCCameraHandler.CameraCallback {
    final MainActivity activity;

    CameraOpenCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onOpen() {
        SharedPrefs.getInstance(this.activity);
        // When key_bjz has never been stored, the threshold is 36.8. The reads below work the same
        // way, giving 0.0 for key_jzz and 1 for key_hwgwcs.
        float alarmValue = SharedPrefs.getFloat("key_bjz", 36.8f);
        UVCCameraHelper.getInstance().setAlarmThreshold(alarmValue);
        SharedPrefs.getInstance(this.activity);
        float calibrationValue = SharedPrefs.getFloat("key_jzz", 0.0f);
        UVCCameraHelper.getInstance().setCalibrationOffset(calibrationValue);
        SharedPrefs.getInstance(this.activity);
        int hwColor = SharedPrefs.getInt("key_hwgwcs", 1);
        int colorResult = UVCCameraHelper.getInstance().setColorMode(hwColor);
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "initCamera: colorR--->" + colorResult + "===hw_color==>" + hwColor);
        SharedPrefs.getInstance(this.activity);
        boolean faceToBody = SharedPrefs.getBoolean("key_face_to_body", true);
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "initCamera: --->" + faceToBody);
        int faceToBodyResult = UVCCameraHelper.getInstance().setFaceToBody(faceToBody);
        FileLogger.logErrorIfNotEmpty(MainActivity.TAG, "initCamera: result--set face to body->" + faceToBodyResult);
        SharedPrefs.getInstance(this.activity);
        SharedPrefs.getBoolean("key_kjgxjsz", true);
        SharedPrefs.getInstance(this.activity);
        // Both the command and setHardwareMirror get the inverse of the stored flag. If
        // key_kjgxjsz is true, mirrorSetting is 1 and the command sends --enable_mirror 0. If it
        // is false, the command sends 1.
        int mirrorSetting = SharedPrefs.getBoolean("key_kjgxjsz", true) ? 1 : 0;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("test_cam_src --enable_mirror ");
        stringBuilder.append(mirrorSetting ^ 1);
        if (AppConfig.getInstance().isUvcLiveness) {
            // The lines are separated by CR LF, so with liveness on the command has two lines, one
            // for each camera source.
            stringBuilder.append("\r\ntest_cam_src --name 1 --enable_mirror ");
            stringBuilder.append(mirrorSetting ^ 1);
        }
        // A failed send is only logged, and the setHardwareMirror call below still runs.
        if (ARHidTransfer.instance().SendUCmd(stringBuilder.toString())) {
            FileLogger.logDebug(MainActivity.TAG, "cameraMirror:  send enable mirror command ok");
        } else {
            FileLogger.logDebug(MainActivity.TAG, "cameraMirror:  send enable mirror command fail");
        }
        String hwMirror = UVCCameraHelper.getInstance().setHardwareMirror(mirrorSetting ^ 1);
        FileLogger.logDebug(MainActivity.TAG, "hwMirror---->" + hwMirror);
    }

    @Override
    public final void onStartPreview() {
    }

    @Override
    public final void onStopPreview() {
    }

    @Override
    public final void onStartRecording() {
    }

    @Override
    public final void onStopRecording() {
    }

    @Override
    public final void onError(Exception exception) {
    }

    @Override
    public final void onClose() {
    }
}
