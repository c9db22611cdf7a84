/*
 * Callback run after the privacy dialog is dismissed by its confirm button.
 */
package cn.zendetia.artosynuvctest3.dialog;

public interface PrivacyConfirmListener {
    void onConfirm();
}
