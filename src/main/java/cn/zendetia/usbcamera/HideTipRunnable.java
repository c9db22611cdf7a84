/*
 * Hides the activity's tip text; UsbDeviceListener posts it with runOnUiThread after a device
 * connects.
 */
package cn.zendetia.usbcamera;

import android.view.View;

final class HideTipRunnable implements Runnable {
    final UsbDeviceListener listener;

    HideTipRunnable(UsbDeviceListener listener) {
        this.listener = listener;
    }


    @Override
    public final void run() {
        listener.activity.tipText.setVisibility(View.GONE);
    }
}
