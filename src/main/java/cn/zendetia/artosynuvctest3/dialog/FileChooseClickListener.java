/*
 * Handles a tap in the file list: the tapped index picks a path from the dialog's files array,
 * which is stored as its selection, logged and then passed to the dialog's listener.
 */
package cn.zendetia.artosynuvctest3.dialog;

import android.content.DialogInterface;

import com.test.log.FileLogger;

final class FileChooseClickListener implements DialogInterface.OnClickListener {
    // 外部类
    final FileChooseDialog dialog;

    FileChooseClickListener(FileChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.dialog.selectedFile = this.dialog.files[which];
        FileLogger.logInfo(FileChooseDialog.TAG, String.format("File:%s", this.dialog.selectedFile));
        this.dialog.listener.onFileSelected(this.dialog.selectedFile);
    }
}
