/*
 * Shows the upgrade file chooser as a fragment tagged fileDialog through the activity's support
 * fragment manager. HidMessageTask runs it on the UI thread when the device reports prepare:0.
 */
package cn.zendetia.artosynuvctest3.activity;

import cn.zendetia.artosynuvctest3.dialog.FileChooseDialog;

final class ShowFileDialogTask implements Runnable {
            final HidMessageTask task;

            ShowFileDialogTask(HidMessageTask hidMessageTask) {
                this.task = hidMessageTask;
            }

            @Override
            public final void run() {
                new FileChooseDialog().show(this.task.activity.getSupportFragmentManager(), "fileDialog");
            }
        }
