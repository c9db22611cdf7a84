/*
 * Stand-in for the thermal UVC camera library's preview view type
 * (com.serenegiant.usb.widget.CameraViewInterface, not served by any registry). Only the members the
 * app calls or implements.
 */
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {

    /** Tells the owner when the view's drawing surface appears, changes and goes away. */
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);
}
