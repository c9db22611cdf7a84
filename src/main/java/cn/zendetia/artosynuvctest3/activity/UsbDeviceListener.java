/*
 * Reacts to USB camera attach, detach and connect events for MainActivity. On attach, it requests
 * permission for device 0, at most once per attach cycle, using the activity's isRequest flag. On
 * detach, it clears the flag, closes the camera and shows the no-signal view. On connect, it
 * records the device, marks the camera started and shows the preview view. UI changes are posted
 * with runOnUiThread.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.hardware.usb.UsbDevice;

import com.test.log.FileLogger;

final class UsbDeviceListener implements com.jiangdg.usbcamera.UVCCameraHelper.OnMyDevConnectListener {
    final MainActivity activity;

    UsbDeviceListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAttachDev() {
        // If cameraManager is null or there are no USB devices, the method returns without
        // touching isRequest, so a later attach can still request permission.
        if (this.activity.cameraManager == null || this.activity.cameraManager.getUsbDeviceCount() == 0) {
            FileLogger.logInfo(MainActivity.TAG, "AbsUVCCameraHandler  getDeviceList--- 未检测到USB摄像头设备");
            return;
        }
        FileLogger.logInfo(MainActivity.TAG, "onAttachDev---count--getDeviceList>" + this.activity.cameraManager.getUsbDeviceCount() + "---->" + String.valueOf(this.activity.cameraManager));
        FileLogger.logInfo(MainActivity.TAG, "AbsUVCCameraHandler  getDeviceList--isRequest- " + this.activity.isRequest);
        // isRequest lets requestPermission(0) run only once. It is cleared only in onDettachDev, so
        // repeated onAttachDev() calls do nothing until then.
        if (!this.activity.isRequest) {
            this.activity.isRequest = true;
            if (this.activity.cameraManager != null) {
                this.activity.cameraManager.requestPermission(0);
            }
        }
    }

    @Override
    public final void onDettachDev(UsbDevice usbDevice) {
        // Acts only while a request is pending, so a second call without a new onAttachDev() is ignored.
        if (this.activity.isRequest) {
            this.activity.isRequest = false;
            this.activity.cameraManager.closeCamera();
            FileLogger.logInfo(MainActivity.TAG, usbDevice.toString() + "已拔出");
            this.activity.runOnUiThread(new ShowNoSignalTask(this));
        }
    }

    @Override
    public final void onConnectDev(UsbDevice usbDevice) {
        this.activity.markCameraStarted();
        this.activity.usbDevice = usbDevice;
        this.activity.runOnUiThread(new ShowPreviewTask(this));
    }

    @Override
    public final void onConnectFailed(UsbDevice usbDevice) {
        // A failed connection is only logged. isRequest stays set, so a new permission request
        // needs a detach first.
        FileLogger.logInfo(MainActivity.TAG, "连接失败" + usbDevice.getDeviceName());
    }
}
