/*
 * Scans preview bitmaps for QR codes with ZXing. About every 150 ms, while the arcode setting is
 * on, it takes one bitmap from qrQueue, copies its pixels into a reusable int buffer and runs the
 * decoder. The text of a found code goes to the main handler as message 4. The bitmap is recycled
 * after each attempt, because the draw stage handed its ownership over.
 */
package cn.zendetia.artosynuvctest3.view;

import android.graphics.Bitmap;

import cn.zendetia.artosynuvctest3.config.AppConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.test.log.FileLogger;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class QrCodeThread extends Thread {

    final FrameListener view;

    int[] pixels;

    private Boolean running = false;

    final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private QRCodeReader reader;

    QrCodeThread(FrameListener view) {
        this.view = view;
        setName("QRCodeThread");
        reader = new QRCodeReader();
    }

    /**
     * The pixel buffer is sized for the full preview here. run() reallocates it whenever a bitmap
     * of another size arrives, such as a portrait crop.
     */
    final void startScanning() {
        pixels = null;
        pixels = new int[view.previewHeight * view.previewWidth];
        running = true;
        start();
    }

    final void stopScanning() {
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
        Bitmap readerBitmap;
        while (running) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            try {
                // The sleep limits decoding to roughly six attempts per second. The producer drops
                // older bitmaps when qrQueue is full in the meantime.
                sleep(150);
            } catch (InterruptedException e) {
                return;
            }

            // While the setting is off, bitmaps are left in qrQueue.
            if (!AppConfig.getInstance().enableArcode) {
                continue;
            }

            try {
                readerBitmap = view.qrQueue.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }

            if (readerBitmap == null) {
                continue;
            }

            if (pixels == null || pixels.length != readerBitmap.getWidth() * readerBitmap
                .getHeight()) {
                pixels = null;
                pixels = new int[readerBitmap.getWidth() * readerBitmap.getHeight()];
            }
            readerBitmap.getPixels(pixels, 0, readerBitmap.getWidth(), 0, 0, readerBitmap.getWidth(),
                readerBitmap.getHeight());
            try {
                RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(readerBitmap.getWidth(),
                    readerBitmap.getHeight(), pixels);

                // When no code is found ZXing throws, and the catch only logs it. The loop then
                // continues with the next bitmap.
                Result result = reader
                    .decode(new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource)));
                FileLogger.logDebug(FrameListener.TAG, "qrcode thread run: " + result.getText());
                view.mainHandler.obtainMessage(4, result.getText())
                    .sendToTarget();

            } catch (Exception e) {
                FileLogger.logErrorIfNotEmpty(FrameListener.TAG, "qrcode thread run: " + e);
            }
            if (!readerBitmap.isRecycled()) {
                readerBitmap.recycle();
            }
        }
    }
}
