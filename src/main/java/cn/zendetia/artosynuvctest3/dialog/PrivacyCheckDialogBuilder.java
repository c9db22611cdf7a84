/*
 * Collects the optional confirm and cancel listeners through chained setters, then build creates a
 * PrivacyCheckDialog with an empty arguments bundle and copies both listeners into it.
 */
package cn.zendetia.artosynuvctest3.dialog;

import android.os.Bundle;

public final class PrivacyCheckDialogBuilder {
    PrivacyCancelListener cancelListener;
    PrivacyConfirmListener confirmListener;

    public final PrivacyCheckDialogBuilder setCancelListener(PrivacyCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public final PrivacyCheckDialogBuilder setConfirmListener(PrivacyConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public final PrivacyCheckDialog build() {
        Bundle args = new Bundle();
        PrivacyCheckDialog dlg = new PrivacyCheckDialog();
        dlg.setArguments(args);
        // The listeners live in plain fields, not the arguments bundle, so a dialog that the
        // system recreates comes back without them.
        dlg.cancelListener = this.cancelListener;
        dlg.confirmListener = this.confirmListener;
        return dlg;
    }
}
