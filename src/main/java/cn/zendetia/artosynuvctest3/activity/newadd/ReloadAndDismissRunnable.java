/*
 * Runnable given to UiCallbackBridge that ends a progress step on the bridge's records screen.
 */
package cn.zendetia.artosynuvctest3.activity.newadd;

final class ReloadAndDismissRunnable implements Runnable {
    /**
     * Bridge whose activity is refreshed.
     */
    final UiCallbackBridge parent;

    ReloadAndDismissRunnable(UiCallbackBridge parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Reloads the records first, then closes the dialog.
        parent.activity.refreshRecords();
        parent.activity.dismissProgressDialog();
    }
}
