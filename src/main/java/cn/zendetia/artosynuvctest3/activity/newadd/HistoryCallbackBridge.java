/*
 * Relays export results to CameraHistoryActivity on its UI thread: success shows the exported path
 * as a toast and closes the progress dialog, while failure only closes the dialog.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import cn.zendetia.artosynuvctest3.util.ExportCallback;

final class HistoryCallbackBridge implements ExportCallback {
    final CameraHistoryActivity activity;

    HistoryCallbackBridge(CameraHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String path) {
        // runOnUiThread lets this callback be invoked from any thread.
        activity.runOnUiThread(() -> this.showExportPath(path));
    }

    private void showExportPath(String path) {
        activity.showToast(path);
        activity.dismissProgressDialog();
    }

    @Override
    public final void onFailure() {
        activity.runOnUiThread(() -> this.dismissProgress());
    }

    private void dismissProgress() {
        activity.dismissProgressDialog();
    }
}
