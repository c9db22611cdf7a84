/*
 * Callback run after the privacy dialog is dismissed by its cancel button.
 */
package cn.zendetia.artosynuvctest3.dialog;

public interface PrivacyCancelListener {
    void onCancel();

}
