/*
 * UI-thread step of a USB device listener that swaps the preview mask for the no-signal text.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.view.View;

/**
 * Posted through runOnUiThread because view visibility may only change on the UI thread. It hides
 * the mask and shows the no-signal text.
 */
final class ShowNoSignalTask implements Runnable {

    /**
     * Its activity field gives access to both views.
     */
    final UsbDeviceListener listener;

    ShowNoSignalTask(UsbDeviceListener usbDeviceListener) {
        this.listener = usbDeviceListener;
    }

    @Override
    public final void run() {
        this.listener.activity.maskView.setVisibility(View.INVISIBLE);
        this.listener.activity.noSignalText.setVisibility(View.VISIBLE);
    }

}
