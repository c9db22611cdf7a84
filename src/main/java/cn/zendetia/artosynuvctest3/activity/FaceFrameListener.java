/*
 * Routes face-related byte frames from the UVC camera handler. Face frames are queued in
 * CameraDataManager and point data is passed to it. The visible-light center point updates the
 * activity's centerY, and then the preview controller on the UI thread.
 */
package cn.zendetia.artosynuvctest3.activity;

import cn.zendetia.aruvclib.ARUtil;

import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.test.log.FileLogger;

final class FaceFrameListener implements AbstractUVCCameraHandler.OnfaceFrameListener {
    final MainActivity activity;

    FaceFrameListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onFaces(byte[] data) {
        CameraDataManager.getInstance().enqueueFrame(data);
    }

    @Override
    public final void onPoint(byte[] data) {
        CameraDataManager.getInstance().dispatchPointData(data);
    }

    @Override
    public final void onVLCenterPoint(byte[] data) {
        FileLogger.logDebug(MainActivity.TAG, "setViewSize -onVLCenterPoint: ---x->" + ARUtil.bytes2short(data, 0) + "----y--->" + ARUtil.bytes2short(data, 2));
        // Only y, the short at offset 2, is kept. The x value at offset 0 is only logged.
        this.activity.centerY = ARUtil.bytes2short(data, 2);
        try {
            // centerY is read when the runnable runs on the UI thread, so a newer frame may replace
            // it first.
            this.activity.runOnUiThread(() -> FaceFrameListener.this.refreshCenterPoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshCenterPoint() {
        // While previewController is null the update is skipped, but centerY stays stored on the
        // activity.
        if (this.activity.previewController != null) {
            this.activity.previewController.setCenterY(this.activity.centerY);
        }
    }
}
