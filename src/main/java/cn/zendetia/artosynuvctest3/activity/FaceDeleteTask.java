/*
 * Deletes every stored face in the background through FaceDataUtil.deleteAll, with the activity's
 * progress dialog shown around the work. onPreExecute shows the dialog on the UI thread,
 * doInBackground runs the delete on a worker thread, and onPostExecute closes the dialog, reports
 * how many faces FaceDataUtil.cachedFaces still holds and refreshes the list adapter. The activity
 * is held weakly, so a finished screen can be collected while the delete runs.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.AsyncTask;

import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;

import java.lang.ref.WeakReference;

public final class FaceDeleteTask extends AsyncTask {
        WeakReference<FaceRegisterActivity> activityRef;

        FaceDeleteTask(FaceRegisterActivity faceRegisterActivity) {
            this.activityRef = new WeakReference<>(faceRegisterActivity);
        }

        @Override
        protected final void onPreExecute() {
            activityRef.get().showProgressDialog("删除中...");
        }

        @Override
        protected final void onPostExecute(Object result) {
            FaceRegisterActivity activity = activityRef.get();
            // A screen that is gone has nothing to update; a new one loads the list itself.
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();
            // The count is read after deleteAll has returned, so it shows whatever the shared list
            // holds at that moment.
            activity.showStatus("更新完成:" + FaceDataUtil.cachedFaces.size());
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            FaceDataUtil.getInstance().deleteAll();
            // The raw AsyncTask has no result type, so null is returned and onPostExecute ignores
            // it.
            return null;
        }
    }
