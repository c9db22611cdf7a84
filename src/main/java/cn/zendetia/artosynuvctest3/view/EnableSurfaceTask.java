/*
 * Runnable posted after the secondary surface is created; it marks that surface ready while
 * holding subSurfaceLock.
 */
package cn.zendetia.artosynuvctest3.view;

final class EnableSurfaceTask implements Runnable {

    final SurfaceCallback callback;

    EnableSurfaceTask(SurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (callback.view.subSurfaceLock) {
            callback.view.subSurfaceReady = true;
        }

    }
}
