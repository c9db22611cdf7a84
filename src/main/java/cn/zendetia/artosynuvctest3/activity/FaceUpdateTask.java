/*
 * Reloads the face list in the background through FaceDataUtil.reloadFaces while the activity's
 * controls are locked. onPreExecute disables the controls and shows a status line. doInBackground
 * reloads on a worker thread. onPostExecute reports the new size of FaceDataUtil.cachedFaces,
 * refreshes the adapter and re-enables the controls. The activity is held weakly; if it is gone by
 * the end, nothing is touched.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.AsyncTask;

import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;

import java.lang.ref.WeakReference;

final class FaceUpdateTask extends AsyncTask {
        WeakReference<FaceRegisterActivity> activityRef;

        FaceUpdateTask(FaceRegisterActivity faceRegisterActivity) {
            this.activityRef = new WeakReference<>(faceRegisterActivity);
        }

        @Override
        protected final void onPreExecute() {
            activityRef.get().setControlsEnabled(false);
            activityRef.get().showStatus("更新数据中...");
        }

        @Override
        protected final void onPostExecute(Object result) {
            FaceRegisterActivity activity = activityRef.get();
            // A screen that is gone has nothing to update; a new one loads the list itself.
            if (activity == null) {
                return;
            }
            activity.showStatus("更新完成:" + FaceDataUtil.cachedFaces.size());
            // The adapter reads cachedFaces directly, so this refresh is what makes the reloaded
            // list visible.
            activity.adapter.notifyDataSetChanged();
            activity.setControlsEnabled(true);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            FaceDataUtil.getInstance().reloadFaces();
            return null;
        }
    }
