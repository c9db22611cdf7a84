/*
 * Shows the activity's tip text again; UsbDeviceListener posts it with runOnUiThread when an
 * attached device is unplugged.
 */
package cn.zendetia.usbcamera;

import android.view.View;

final class ShowTipRunnable implements Runnable {
    final UsbDeviceListener listener;

    ShowTipRunnable(UsbDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.tipText.setVisibility(View.VISIBLE);
    }
}
