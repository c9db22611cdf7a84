package cn.zendetia.artosynuvctest3.activity;

import android.view.View;

/**
 * The reverse of ShowNoSignalTask. It shows the mask and sets the no-signal text to GONE, so it
 * takes no layout space.
 */
final class ShowPreviewTask implements Runnable {

    final UsbDeviceListener listener;

    ShowPreviewTask(UsbDeviceListener usbDeviceListener) {
        this.listener = usbDeviceListener;
    }

    @Override
    public final void run() {
        this.listener.activity.maskView.setVisibility(View.VISIBLE);
        this.listener.activity.noSignalText.setVisibility(View.GONE);
    }

}
