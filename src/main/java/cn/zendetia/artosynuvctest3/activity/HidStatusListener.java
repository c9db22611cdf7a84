/*
 * Status callback that MainActivity registers with ARHidTransfer; onStatusChange ignores every
 * event, so HID status changes have no effect here.
 */
package cn.zendetia.artosynuvctest3.activity;

import cn.zendetia.artranslib.DeviceEvent;
import cn.zendetia.aruvclib.ARHidTransfer;

final class HidStatusListener implements ARHidTransfer.StatusCallback {
    final MainActivity activity;

    HidStatusListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onStatusChange(DeviceEvent type, String message, int code) {
    }
}
