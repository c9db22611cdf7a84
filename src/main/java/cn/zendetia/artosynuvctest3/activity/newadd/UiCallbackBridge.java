/*
 * Relays an operation result to CameraHistoryActivity on its UI thread, running a
 * reload-and-dismiss task on success and only a progress dismiss on failure.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

import cn.zendetia.artosynuvctest3.util.OperationCallback;

final class UiCallbackBridge implements OperationCallback {
    final CameraHistoryActivity activity;

    UiCallbackBridge(CameraHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.runOnUiThread(new ReloadAndDismissRunnable(this));
    }

    @Override
    public final void onFailure() {
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }
}
