package cn.zendetia.artosynuvctest3.activity;

import android.view.View;

/**
 * Posted through runOnUiThread because view visibility may only change on the UI thread. It hides
 * the mask and shows the action text.
 */
final class ShowCameraViewTask implements Runnable {

    final UsbDeviceListener listener;

    ShowCameraViewTask(UsbDeviceListener usbDeviceListener) {
        this.listener = usbDeviceListener;
    }

    @Override
    public final void run() {
        this.listener.activity.maskView.setVisibility(View.INVISIBLE);
        this.listener.activity.actionText.setVisibility(View.VISIBLE);
    }

}
