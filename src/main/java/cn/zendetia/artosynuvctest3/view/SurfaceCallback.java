/*
 * Tracks the two SurfaceViews of FrameListener, which getSurfaceIndex tells apart as 1 (main) and
 * 2 (secondary). On creation, a surface is marked ready only by a task the main handler runs after
 * 100 ms. On destruction, the ready flag is cleared at once under that surface's lock. On a size
 * change, the new width and height are recorded.
 */
package cn.zendetia.artosynuvctest3.view;

import android.view.SurfaceHolder;

import com.test.log.FileLogger;

final class SurfaceCallback implements SurfaceHolder.Callback {

    final FrameListener view;

    SurfaceCallback(FrameListener view) {
        this.view = view;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        switch (FrameListener.getSurfaceIndex(view, holder)) {
            case 1:
                view.updateSurfaceState();
                // Because the ready flag is set later, PreviewDrawThread starts drawing only about
                // 100 ms after creation.
                view.mainHandler.postDelayed(new ShowSurfaceTask(this), 100);
                break;
            case 2:
                view.mainHandler.postDelayed(new EnableSurfaceTask(this), 100);
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        switch (FrameListener.getSurfaceIndex(view, holder)) {
            case 1:
                // Cleared synchronously so that the draw thread, which checks the flag under the
                // same lock, stops locking the canvas before this callback returns.
                synchronized (view.mainSurfaceLock) {
                    view.mainSurfaceReady = false;
                }
                return;
            case 2:
                synchronized (view.subSurfaceLock) {
                    view.subSurfaceReady = false;
                }
                view.updateSurfaceState();
                break;
            default:
                break;
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int index = FrameListener.getSurfaceIndex(view, holder);
        FileLogger
            .logDebug(FrameListener.TAG,
                "surfaceChanged #" + index + " holder=" + holder + " width=" + width + " height="
                    + height);
        switch (index) {
            case 1:
                synchronized (view.mainSurfaceLock) {
                    view.mainSurfaceHeight = height;
                    view.mainSurfaceWidth = width;
                }
                break;
            case 2:
                synchronized (view.subSurfaceLock) {
                    view.subSurfaceHeight = height;
                    view.subSurfaceWidth = width;
                }
                break;
            default:
        }
    }
}
