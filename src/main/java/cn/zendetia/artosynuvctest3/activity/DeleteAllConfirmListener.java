/*
 * Positive-button handler of the delete-all confirmation dialog: it starts FaceDeleteTask for the
 * activity and then asks the activity to clear its image cache.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.content.DialogInterface;

final class DeleteAllConfirmListener implements android.content.DialogInterface.OnClickListener {
        /**
         * The screen that both the delete task and the cache clearing work on.
         */
        final FaceRegisterActivity activity;

        DeleteAllConfirmListener(FaceRegisterActivity faceRegisterActivity) {
            this.activity = faceRegisterActivity;
        }

        /**
         * The delete-all task runs in the background, so clearImageCache is called before the delete
         * has finished.
         */
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            new FaceDeleteTask(activity).execute(new Void[0]);
            activity.clearImageCache();
        }
    }
