/*
 * Reacts to system broadcasts for MainActivity, mainly USB attach and detach of one camera model
 * identified by its vendor and product id. On attach it logs the native device list, refreshes the
 * preview UI only while MainActivity.resumed is set, sets the camera state to 0 and, if
 * autoOpenHid is on, opens the HID channel. On detach it releases the camera, sets state 4 and
 * closes the HID channel. Devices with other ids, and intents without a device extra, are ignored.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.test.log.FileLogger;

import java.util.Arrays;

final class UsbReceiver extends BroadcastReceiver {
    final MainActivity activity;

    UsbReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // The device arrives under the extra key device, which is the value of
            // UsbManager.EXTRA_DEVICE.
            UsbDevice usbDevice = intent.getParcelableExtra("device");
            // only react to the Zendetia camera (vendor 7531, product 258)
            if (usbDevice != null && usbDevice.getVendorId() == 7531 && usbDevice.getProductId() == 258) {
                FileLogger.logWarn(MainActivity.TAG, "onReceive: zendetia usb attached," + Arrays.toString(ARNativeHelper.getDevs()));
                if (MainActivity.resumed) {
                    activity.previewController.refreshUi();
                }
                // The camera state is set on every attach, even when the screen is not resumed and
                // the UI refresh is skipped.
                activity.previewController.updateCameraState(0);
                if (AppConfig.getInstance().autoOpenHid) {
                    ARHidTransfer.instance().Open();
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice usbDevice = intent.getParcelableExtra("device");
            if (usbDevice != null && usbDevice.getVendorId() == 7531 && usbDevice.getProductId() == 258) {
                FileLogger.logWarn(MainActivity.TAG, "onReceive: zendetia usb detached");
                activity.previewController.releaseCamera();
                activity.previewController.updateCameraState(4);
                // The HID channel is closed on detach regardless of autoOpenHid, after the camera
                // has been released.
                ARHidTransfer.instance().Close();
            }
        } else if ("android.intent.action.TIME_TICK".equals(action)) {
            if (AppConfig.getInstance().isPortrait) {
                return;
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // The screen shows no network state, so a connectivity change needs no refresh.
        }
    }
}
