/*
 * Dialog click handler that sends the OTA prepare command over the activity's HID transfer,
 * whichever button it is attached to. A later upgrade status of prepare:0 is what makes
 * HidMessageTask open the file chooser.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.DialogInterface;

final class OtaPrepareClickListener implements android.content.DialogInterface.OnClickListener {
    final CameraConfigActivity activity;

    OtaPrepareClickListener(CameraConfigActivity cameraConfigActivity) {
        this.activity = cameraConfigActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.hidTransfer.sendOtaPrepareCmd();
    }
}
