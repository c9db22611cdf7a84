package cn.zendetia.artosynuvctest3.activity.newadd;

final class ReloadAndRefreshRunnable implements Runnable {
    final UiCallbackBridge parent;

    ReloadAndRefreshRunnable(UiCallbackBridge parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Reloads the records first, then closes the dialog.
        parent.activity.refreshRecords();
        parent.activity.dismissProgressDialog();
    }
}
