/*
 * Delayed reboot step that HidMessageTask posts seven seconds after a matching command 143 config
 * reply. It sends the UVC reboot command and logs whether rebootUVC returned true. It runs on the
 * thread of the Handler that posted it.
 */
package cn.zendetia.artosynuvctest3.activity;

final class RebootUvcTask implements Runnable {
                final HidMessageTask task;

                RebootUvcTask(HidMessageTask hidMessageTask) {
                    this.task = hidMessageTask;
                }

                @Override
                public final void run() {
                    if (this.task.activity.hidTransfer.rebootUVC()) {
                        this.task.activity.appendLog("send reboot uvc command success");
                    } else {
                        this.task.activity.appendLog("send reboot uvc command failed");
                    }
                }
            }
