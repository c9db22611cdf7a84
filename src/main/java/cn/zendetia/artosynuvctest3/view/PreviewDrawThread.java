/*
 * Draw stage of the preview pipeline. It takes decoded bitmaps from bitmapQueue, crops them in
 * portrait mode, paints the latest custom overlay data on them and posts them to the main
 * SurfaceView. Afterwards the bitmap is passed to qrQueue for QR scanning or recycled. Frames are
 * discarded while the main surface is not ready or drawing is disabled. Custom data and surface
 * access are guarded by customDataLock and mainSurfaceLock, which are shared with FrameListener
 * and SurfaceCallback.
 */
package cn.zendetia.artosynuvctest3.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.OverlayDrawer;
import cn.zendetia.aruvclib.ARCommon;
import com.test.log.FileLogger;

import java.util.concurrent.TimeUnit;

final class PreviewDrawThread extends Thread {

    final FrameListener view;

    Rect dstRect = null;

    private Boolean running = false;

    Paint paint = new Paint();

    PreviewDrawThread(FrameListener view) {
        this.view = view;

        paint.setDither(true);
        paint.setFilterBitmap(true);

        dstRect = new Rect();
        setName("ViewThread");
    }

    final void startDrawing() {
        running = true;
        start();
    }

    /**
     * Does not interrupt. The loop notices the cleared flag within one pass, since each queue poll
     * waits at most 10 ms.
     */
    final void stopDrawing() {
        running = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final void run() {
        Bitmap bitmap;
        while (running) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            try {
                bitmap = view.bitmapQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }

            if (bitmap == null) {
                continue;
            }

            // These checks run before any work so that dropped frames are recycled at once. They
            // are checked again under the lock before drawing, because the surface can go away in
            // between.
            if (!view.mainSurfaceReady) {
                bitmap.recycle();
                continue;
            }

            if (!view.drawEnabled) {
                bitmap.recycle();
                continue;
            }

            if (AppConfig.getInstance().isPortrait) {
                // 按裁剪区域截取图像
                Bitmap cropped;
                try {
                    // Crops to view.cropRect. createBitmap may return the source itself, hence the
                    // identity check before recycling. A crop outside the bitmap throws, and the
                    // frame is skipped.
                    cropped = Bitmap
                        .createBitmap(bitmap, (int) view.cropRect.left, (int) view.cropRect.top,
                            (int) view.cropRect.width(),
                            (int) view.cropRect.height());
                    if (bitmap != cropped) {
                        bitmap.recycle();
                    }
                    bitmap = cropped;
                } catch (IllegalArgumentException e) {
                    continue;
                }

            }

            //获取自定义数据
            try {
                // New custom data replaces currentCustomData and is forwarded to the UI as message
                // 5. When none arrives within 10 ms, the previous data is drawn again on this
                // frame.
                final ARCommon.CustomData data = view.customDataQueue
                    .poll(10, TimeUnit.MILLISECONDS);

                if (data != null) {
                    view.currentCustomData = data;
                    view.mainHandler.obtainMessage(5,
                        view.currentCustomData).sendToTarget();

                    FrameListener.notifyCustomDataChanged(view);
                }
            } catch (InterruptedException ignored) {
                return;
            }

            synchronized (view.customDataLock) {

                if (view.currentCustomData != null) {
                    //预览为竖向时交换自定义数据的宽高
                    if (view.previewWidth < view.previewHeight
                        && view.currentCustomData.width > view.currentCustomData.height) {
                        int width = view.currentCustomData.width;

                        view.currentCustomData.width = view.currentCustomData.height;
                        view.currentCustomData.height = width;
                    }

                    OverlayDrawer
                        .drawCustomOnBitmap(view.currentCustomData, bitmap);
                    FrameListener.notifyOverlayUpdated(view);
                    CameraDataManager.getInstance().setCustomData(view.currentCustomData);
                } else {
                    CameraDataManager.getInstance().setCustomData(null);
                }
            }

            //取出并丢弃一条点数据
            try {
                view.pointDataQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (view.mainSurfaceLock) {
                if (view.mainSurfaceReady && view.drawEnabled) {
                    try {
                        Canvas canvas = view.surfaceView.getHolder().lockCanvas();
                        if (canvas != null) {
                            // Portrait crops and landscape frames are drawn at the origin. A frame
                            // that is not wider than it is tall is centred horizontally; for
                            // example, a canvas width of 1280 and a bitmap width of 720 give x =
                            // 280.
                            if (AppConfig.getInstance().isPortrait
                                || bitmap.getWidth() > bitmap.getHeight()) {
                                canvas.drawBitmap(bitmap, 0, 0, null);
                            } else {
                                int x = (canvas.getWidth() - bitmap.getWidth()) / 2;
                                canvas.drawBitmap(bitmap, x, 0, null);
                            }
                            view.surfaceView.getHolder().unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception e) {
                        FileLogger.logErrorIfNotEmpty("PreviewDraw", "can't unlock canvas");
                    }
                }
            }

            if (AppConfig.getInstance().enableArcode && view.qrCodeThread != null) {
                // 队列已满时丢弃最旧的一帧
                QrCodeThread qrThread = view.qrCodeThread;
                // Ownership of the bitmap passes to qrQueue here, so this branch does not recycle
                // it. When the queue is full, the oldest queued bitmap is recycled to make room.
                if (!qrThread.view.qrQueue.offer(bitmap)) {
                    Bitmap bmp = qrThread.view.qrQueue.poll();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    qrThread.view.qrQueue.offer(bitmap);
                }
            } else if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }
}
