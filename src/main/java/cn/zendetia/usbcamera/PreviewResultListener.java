/*
 * Receives each preview frame from the camera handler, logs its bytes and posts a
 * PreviewFrameRunnable to the UI thread; that runnable keeps this same array reference.
 */
package cn.zendetia.usbcamera;

import android.util.Log;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;

import java.util.Arrays;

final class PreviewResultListener implements AbstractUVCCameraHandler.OnPreViewResultListener {
    final USBCameraActivity activity;

    PreviewResultListener(USBCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onPreviewResult(byte[] frame) {
        Log.e("USBCameraActivity", "onPreviewResult: >>>>>>>>>>>>>>>>>>>>" + Arrays.toString(frame));
        activity.runOnUiThread(new PreviewFrameRunnable(this,frame));

    }
}
