/*
 * Decode stage of the preview pipeline. It polls JPEG frames from frameQueue and, when checking is
 * on, drops frames whose reported sizes disagree. It decodes only frames whose dimensions match
 * the preview size. Each decoded bitmap goes to bitmapQueue for PreviewDrawThread; when capture is
 * enabled, a separate copy is also sent to the main handler as message 0. Decode failures and size
 * mismatches are logged and the frame is skipped.
 */
package cn.zendetia.artosynuvctest3.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.BitmapUtil;
import cn.zendetia.aruvclib.ARCommon;
import com.test.log.FileLogger;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class JpegDecodeThread extends Thread {

    /**
     * Reused across frames and touched only on this thread. inMutable yields bitmaps that can be
     * drawn on later.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    final FrameListener view;

    Boolean running;

    JpegDecodeThread(FrameListener view) {
        this.view = view;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = true;
        setName("DecodeThread");
    }

    /**
     * Clears the flag, interrupts the 10 ms poll so the loop returns, and waits for the thread to
     * finish.
     */
    final void stopDecoding() {
        running = false;
        try {
            interrupt();
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("AccessStaticViaInstance")
    public final void run() {
        ARCommon.FrameData frame;
        while (running) {
            try {
                frame = view.frameQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }

            if (frame == null || frame.buff == null) {
                continue;
            }

            // A size_ori of 0 means there is no reference size, so the check is skipped. Otherwise
            // a mismatch with size rejects the frame, and in debug mode the message is also sent
            // to the UI as message 3.
            if (AppConfig.getInstance().isCheckJpeg && frame.size_ori != 0
                && frame.size_ori != frame.size) {
                String msg = String
                    .format(Locale.getDefault(), "error jpeg frame data,index=%d,size1=%d,size2=%d",
                        frame.frame_index, frame.size, frame.size_ori);
                FileLogger.logErrorIfNotEmpty(FrameListener.TAG, msg);
                if (AppConfig.getInstance().debugEnabled) {
                    view.mainHandler.obtainMessage(3, msg)
                        .sendToTarget();
                }
                continue;
            }

            // decode jepg frame:
            try {
                // The first pass reads only the header dimensions. The flag has to be set again
                // for each frame because the full decode below clears it.
                decodeOptions.inJustDecodeBounds = true;

                BitmapFactory
                    .decodeByteArray(frame.buff, 0, frame.size, decodeOptions);
                if (decodeOptions.outWidth == view.previewWidth
                    && decodeOptions.outHeight == view.previewHeight) {

                    decodeOptions.inJustDecodeBounds = false;
                    final Bitmap bitmap = BitmapFactory
                        .decodeByteArray(frame.buff, 0, frame.size, decodeOptions);
                    if (bitmap != null) {
                        if (view.captureEnabled) {
                            final Bitmap modify;
                            // The bitmap sent to the main thread is a separate object, so the
                            // original can be recycled further down the pipeline. Frames larger
                            // than 1280x720 are reduced with scaleDown instead of copied.
                            if (bitmap.getWidth() <= 1280
                                && bitmap.getHeight() <= 720) {
                                modify = bitmap.copy(bitmap.getConfig(), true);
                            } else {
                                modify = BitmapUtil.scaleDown(bitmap);
                            }
                            view.mainHandler.obtainMessage(0, modify)
                                .sendToTarget();

                            FrameListener.notifyFrameDecoded(view);
                        }

                        // 队列已满时丢弃最旧的一帧
                        PreviewDrawThread drawThread = view.previewDrawThread;
                        // When the queue is full, the oldest bitmap is removed and recycled before
                        // the offer is retried, so the newest frames are kept.
                        if (!drawThread.view.bitmapQueue.offer(bitmap)) {
                            Bitmap bmp = drawThread.view.bitmapQueue.poll();
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                            drawThread.view.bitmapQueue.offer(bitmap);
                        }
                    }
                } else {
                    FileLogger.logErrorIfNotEmpty(FrameListener.TAG, "run: jpeg out size error,can not decode ("
                        + view.previewWidth + ","
                        + view.previewHeight + ") ("
                        + decodeOptions.outWidth + ","
                        + decodeOptions.outHeight + ")");
                }
            } catch (Exception e) {
                FileLogger.logErrorIfNotEmpty(FrameListener.TAG, "decode error: " + e.getMessage());
            }
        }
    }

}
