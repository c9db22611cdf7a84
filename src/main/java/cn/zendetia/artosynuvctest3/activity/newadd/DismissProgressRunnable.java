/*
 * Runnable given to UiCallbackBridge that closes the progress dialog of the bridge's activity.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

final class DismissProgressRunnable implements Runnable {
    /**
     * Bridge whose activity owns the dialog.
     */
    final UiCallbackBridge parent;

    DismissProgressRunnable(UiCallbackBridge parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Only closes the dialog. The current list is kept as it is.
        parent.activity.dismissProgressDialog();
    }
}
