/*
 * Callback that receives the path of the file the user picked.
 */
package cn.zendetia.artosynuvctest3.dialog;

public interface FileSelectListener {
    void onFileSelected(String filePath);
}
