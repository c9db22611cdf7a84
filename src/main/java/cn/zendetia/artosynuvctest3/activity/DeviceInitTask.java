/*
 * Runs MainActivity's start-up device check off the UI thread. onPreExecute shows a progress
 * dialog, and doInBackground clears Glide's disk cache, reloads faces and polls ARNativeHelper for
 * devices. Along the way, status strings are published through onProgressUpdate into the dialog.
 * onPostExecute dismisses the dialog and starts the preview only when the returned status is the
 * connected-status string.
 */
package cn.zendetia.artosynuvctest3.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.aruvclib.ARNativeHelper;

import com.bumptech.glide.Glide;
import com.test.log.FileLogger;

import java.lang.ref.WeakReference;

public final class DeviceInitTask
extends AsyncTask {
    /**
     * Used for string lookups, while the dialog and preview calls go through activityRef.
     */
    final MainActivity activity;
    WeakReference<MainActivity> activityRef;

    DeviceInitTask(MainActivity activity, MainActivity mainActivity) {
        this.activity = activity;
        this.activityRef = new WeakReference<MainActivity>(mainActivity);
    }

    /**
     * Polls up to ten times, once a second, for a connected device and returns the status text.
     */
    private String waitForDevices() {
        Glide.get(this.activityRef.get()).clearDiskCache();
        this.publishProgress(new String[]{this.activity.getString(2131624112)});
        FaceDataUtil.getInstance().reloadFaces();
        // Example: with no device the loop checks 10 times and sleeps after each check, about ten
        // seconds in all. A device seen on the third check breaks out after two sleeps.
        int retry = 0;
        boolean found = false;
        while (retry < 10) {
            if (ARNativeHelper.getDevs().length > 0) {
                found = true;
                break;
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                // An interrupt stops polling early with found still false, so the not-connected
                // status is reported.
                break;
            }
            ++retry;
        }
        String status = this.activity.getResources().getString(2131624014);
        // The final status stays in the dialog for 1 s when no device was found and for 2 s when
        // one was, before onPostExecute closes it.
        int delay = 1000;
        if (found) {
            status = this.activity.getString(2131624015);
            delay = 2000;
        }
        this.publishProgress(new String[]{status});
        try {
            Thread.sleep(delay);
        }
        catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        return status;
    }

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        return this.waitForDevices();
    }

    @Override
    protected final void onPostExecute(Object object) {
        String status = (String)object;
        this.activityRef.get().dismissProgressDialog();
        FileLogger.logDebug(MainActivity.TAG, "onPostExecute: ---->" + status);
        String connectedText = this.activity.getString(2131624015);
        FileLogger.logDebug(MainActivity.TAG, "onPostExecute: ---->" + connectedText);
        // The returned text equals this resource string only on the found path, so the comparison
        // stands in for a success flag.
        if (TextUtils.equals(status, connectedText)) {
            int result = this.activityRef.get().previewController.startPreview();
            FileLogger.logDebug(MainActivity.TAG, "onPostExecute: ---->" + result);
        }
    }

    @Override
    protected final void onPreExecute() {
        this.activityRef.get().showProgressDialog("\u521d\u59cb\u5316\u4e2d...");
    }

    @Override
    protected final void onProgressUpdate(Object[] objectArray) {
        String[] values = (String[])objectArray;
        this.activityRef.get().updateProgressMessage(values[0]);
    }
}
