package cn.zendetia.artosynuvctest3.activity;

import android.hardware.usb.UsbDevice;

import com.test.log.FileLogger;

/**
 * Callbacks from the USB monitor. All state is kept on the activity, and view changes are posted
 * to the UI thread.
 */
final class UsbDeviceListener implements com.jiangdg.a.d {
    final MainActivity activity;

    UsbDeviceListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a() {
        if (this.activity.cameraManager == null || this.activity.cameraManager.f() == 0) {
            FileLogger.logInfo(MainActivity.TAG, "AbsUVCCameraHandler  getDeviceList--- 未检测到USB摄像头设备");
            return;
        }
        FileLogger.logInfo(MainActivity.TAG, "onAttachDev---count--getDeviceList>" + this.activity.cameraManager.f() + "---->" + String.valueOf(this.activity.cameraManager));
        FileLogger.logInfo(MainActivity.TAG, "AbsUVCCameraHandler  getDeviceList--isRequest- " + this.activity.isRequest);
        // isRequest lets c(0) run only once. It is cleared only in a(UsbDevice), so repeated a()
        // calls do nothing until then.
        if (!this.activity.isRequest) {
            this.activity.isRequest = true;
            if (this.activity.cameraManager != null) {
                this.activity.cameraManager.c(0);
            }
        }
    }

    @Override
    public final void a(UsbDevice usbDevice) {
        // Acts only while a request is pending, so a second call without a new a() is ignored.
        if (this.activity.isRequest) {
            this.activity.isRequest = false;
            this.activity.cameraManager.b();
            FileLogger.logInfo(MainActivity.TAG, usbDevice.toString() + "已拔出");
            this.activity.runOnUiThread(new ShowCameraViewTask(this));
        }
    }

    @Override
    public final void b(UsbDevice usbDevice) {
        this.activity.updatePreviewState();
        this.activity.usbDevice = usbDevice;
        this.activity.runOnUiThread(new ShowPreviewTask(this));
    }

    @Override
    public final void c(UsbDevice usbDevice) {
        FileLogger.logInfo(MainActivity.TAG, "连接失败" + usbDevice.getDeviceName());
    }
}
