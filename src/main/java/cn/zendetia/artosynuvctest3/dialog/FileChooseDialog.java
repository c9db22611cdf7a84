/*
 * Builds an alert list of the names in the external storage root that RegularFileFilter accepts,
 * sorted by name. A tap goes to FileChooseClickListener, which works from files and listener to
 * report the choice. The host activity must implement FileSelectListener, because onAttach casts
 * it and throws ClassCastException otherwise.
 */
package cn.zendetia.artosynuvctest3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import cn.zendetia.artosynuvctest3.R;

/**
 * Lists the readable files of the external storage directory, where the HID file sender reads
 * from, and hands the picked name (relative to that directory) to the host activity.
 */
public class FileChooseDialog extends DialogFragment {
    static final String TAG = "FileChooseDialog";

    String[] files;
    String selectedFile;
    /**
     * The host activity, which implements FileSelectListener.
     */
    FileSelectListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (FileSelectListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File dir = Environment.getExternalStorageDirectory();
        // File.list returns null when the directory cannot be listed, for example when storage is
        // not mounted; the empty array then gives an empty list instead of a crash in sort.
        files = dir.list(new RegularFileFilter(this));
        if (files == null) {
            files = new String[0];
        }
        // String order puts upper-case names first, e.g. "Z.bin" before "a.bin".
        Arrays.sort(files);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.file_choose_title)
                .setItems(files, new FileChooseClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
