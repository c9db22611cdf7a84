/*
 * Reports an export's outcome: the output folder path on success, or failure.
 */
package cn.zendetia.artosynuvctest3.util;

public interface ExportCallback {
    void onSuccess(String path);
    void onFailure();
}
