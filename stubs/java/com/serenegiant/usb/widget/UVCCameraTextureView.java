/*
 * Stand-in for the thermal UVC camera library's preview view
 * (com.serenegiant.usb.widget.UVCCameraTextureView, not served by any registry): a plain
 * TextureView that reports its SurfaceTexture's life to the CameraViewInterface.Callback.
 * (Under Robolectric no SurfaceTexture appears by itself; a test hands one to
 * getSurfaceTextureListener().)
 */
package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView
        implements CameraViewInterface, TextureView.SurfaceTextureListener {
    private Callback callback;
    private Surface surface;

    public UVCCameraTextureView(Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (callback != null) {
            callback.onSurfaceCreated(this, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (callback != null) {
            callback.onSurfaceChanged(this, surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (callback != null) {
            callback.onSurfaceDestroy(this, surface);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
