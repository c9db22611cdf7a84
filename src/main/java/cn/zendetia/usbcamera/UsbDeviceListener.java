/*
 * Reacts to USB camera events from UVCCameraHelper by updating the activity's shared flags. On
 * attach it requests permission for the devices once; on connect it records the device and hides
 * the tip. On detach it closes the camera and shows the tip again, and a failed connection is only
 * logged.
 */
package cn.zendetia.usbcamera;

import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.test.log.FileLogger;

final class UsbDeviceListener implements UVCCameraHelper.OnMyDevConnectListener {
    final USBCameraActivity activity;

    UsbDeviceListener(USBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAttachDev() {
        // Nothing happens when there is no helper or getUsbDeviceCount() reports zero.
        if (activity.cameraHelper == null || activity.cameraHelper.getUsbDeviceCount() == 0){
            FileLogger.logInfo("USBCameraActivity", "未检测到USB摄像头设备");
        } else if (!activity.deviceAttached) {
            // Set before requesting permission, so repeated attach callbacks do not ask again
            // until a detach clears it.
            activity.deviceAttached = true;
            if (activity.cameraHelper != null) {
               // Calls requestPermission(i) for every index from 0 to getUsbDeviceCount()-1.
               for (int i = 0; i < activity.cameraHelper.getUsbDeviceCount(); i++) {
                   FileLogger.logInfo("USBCameraActivity", "onAttachDev:" + i);
                   activity.cameraHelper.requestPermission(i);
               }
            }
        }
    }

    @Override
    public final void onDettachDev(UsbDevice device) {
        // Only acts while attached. Clearing the flag lets the next onAttachDev() attach again.
        if (activity.deviceAttached) {
            activity.deviceAttached = false;
            // deviceAttached only becomes true while cameraHelper is non-null, so this call has a
            // helper.
            activity.cameraHelper.closeCamera();
            FileLogger.logInfo("USBCameraActivity", device.getDeviceName() + "已拔出");
            Toast.makeText(activity, "已拔出", Toast.LENGTH_SHORT).show();
            activity.runOnUiThread(new ShowTipRunnable(this));
        }
    }

    @Override
    public final void onConnectDev(UsbDevice device) {
        // Marks the preview as started without calling startPreview() here; usbDevice becomes the
        // target for the temperature, control switch and getTest2() calls.
        activity.previewStarted=true;
        activity.usbDevice=device;
        FileLogger.logInfo("USBCameraActivity", "连接成功" + device.getDeviceName());
        activity.runOnUiThread(new HideTipRunnable(this));
    }

    @Override
    public final void onConnectFailed(UsbDevice device) {
        // The flags stay unchanged, so deviceAttached remains true and no new permission request
        // happens until a detach.
        FileLogger.logInfo("USBCameraActivity", "连接失败" + device.getDeviceName());
    }
}
