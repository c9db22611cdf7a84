/*
 * Runnable posted after the main surface is created; it marks the surface ready under
 * mainSurfaceLock so drawing can start.
 */
package cn.zendetia.artosynuvctest3.view;

final class ShowSurfaceTask implements Runnable {

    final SurfaceCallback callback;

    ShowSurfaceTask(SurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (callback.view.mainSurfaceLock) {
            callback.view.mainSurfaceReady = true;
        }
    }
}
