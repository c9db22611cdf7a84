/*
 * Handles the end of a cache-clearing operation: on success it posts a toast and dialog dismissal
 * to the UI thread, then resets the camera data and recognised-face caches; on failure it only
 * dismisses the progress dialog.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.facecache.RecFaceCache;
import cn.zendetia.artosynuvctest3.util.OperationCallback;

final class ClearCacheHandler implements OperationCallback {
    final SettingActivity activity;

    ClearCacheHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // Only the UI work is posted; the two resets run at once on the calling thread, without
        // waiting for the toast.
        this.activity.runOnUiThread(() -> showCacheCleared());
        CameraDataManager.getInstance().reset();
        RecFaceCache.clearRecFaces();
    }

    private void showCacheCleared() {
        activity.showToast("Clear Cache Success");
        activity.dismissProgressDialog();
    }

    private void dismissProgress() {
        this.activity.dismissProgressDialog();
    }

    @Override
    public final void onFailure() {
        this.activity.runOnUiThread(() -> dismissProgress());
    }
}
