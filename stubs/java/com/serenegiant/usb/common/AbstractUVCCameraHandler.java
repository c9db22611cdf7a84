/*
 * Stand-in for the thermal UVC camera library's camera handler type
 * (com.serenegiant.usb.common.AbstractUVCCameraHandler, not served by any registry). Only the nested
 * listener interfaces the app implements; the stand-in helper com.jiangdg.usbcamera.UVCCameraHelper calls them.
 */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    private AbstractUVCCameraHandler() {
    }

    /** One raw preview frame (YUY2, 256x384) per delivered frame. */
    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] frame);
    }

    /** Camera state changes. */
    public interface CameraCallback {
        void onOpen();

        void onClose();

        void onStartPreview();

        void onStopPreview();

        void onStartRecording();

        void onStopRecording();

        void onError(Exception e);
    }

    /** Thermal records, point temperatures and the visible-light centre point. */
    public interface OnfaceFrameListener {
        void onFaces(byte[] data);

        void onPoint(byte[] data);

        void onVLCenterPoint(byte[] data);
    }
}
