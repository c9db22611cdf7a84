/*
 * Positive-button handler of the rotation-mode dialog that HidMessageTask builds. It sends the UVC
 * reboot command through the activity's HID transfer and logs whether rebootUVC reported success.
 * It reaches the activity through the task that created it, and which is ignored.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.DialogInterface;

final class RebootConfirmListener implements android.content.DialogInterface.OnClickListener {
                final HidMessageTask task;

                RebootConfirmListener(HidMessageTask hidMessageTask) {
                    this.task = hidMessageTask;
                }

                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (this.task.activity.hidTransfer.rebootUVC()) {
                        this.task.activity.appendLog("send reboot uvc command success");
                    } else {
                        this.task.activity.appendLog("send reboot uvc command failed");
                    }
                }
            }
