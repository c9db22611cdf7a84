/*
 * Reports whether a background delete or clear operation succeeded.
 */
package cn.zendetia.artosynuvctest3.util;

public interface OperationCallback {
    void onSuccess();
    void onFailure();
}
