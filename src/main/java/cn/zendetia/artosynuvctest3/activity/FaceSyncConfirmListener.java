package cn.zendetia.artosynuvctest3.activity;

import android.content.DialogInterface;

final class FaceSyncConfirmListener implements android.content.DialogInterface.OnClickListener {
        final FaceRegisterActivity activity;

        FaceSyncConfirmListener(FaceRegisterActivity faceRegisterActivity) {
            this.activity = faceRegisterActivity;
        }

        /**
         * The delete-all task runs in the background, so clearImageCache is called before the delete
         * has finished.
         */
        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            new FaceDeleteTask(activity).execute(new Void[0]);
            activity.clearImageCache();
        }
    }
