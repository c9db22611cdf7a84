/*
 * Turns one raw preview frame into a Bitmap on the UI thread: it wraps the bytes as a YUY2 image,
 * compresses that to JPEG and decodes the JPEG into the preview ImageView.
 */
package cn.zendetia.usbcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;

final class PreviewFrameRunnable implements Runnable {
    final PreviewResultListener previewListener;
    final byte[] frame;

    PreviewFrameRunnable(PreviewResultListener previewListener, byte[] frame) {
        this.previewListener = previewListener;
        this.frame = frame;
    }

    /**
     * The size is fixed at 256x384 and YUY2 takes 2 bytes per pixel, so a full frame is 256*384*2
     * = 196608 bytes; the JPEG uses quality 50.
     */
    @Override
    public final void run() {
            // 将byte[]数据转换为YuvImage
        YuvImage image = new YuvImage(frame, ImageFormat.YUY2, 256, 384, null);

        // 创建一个ByteArrayOutputStream用于存储JPEG数据
        ByteArrayOutputStream out = new ByteArrayOutputStream(frame.length);

        // 将YuvImage转换为JPEG格式
        boolean compressed = image.compressToJpeg(new Rect(0, 0, 256, 384), 50, out);
        // compressed is false when compression fails.
        Log.e("USBCameraActivity", "onPreviewResult: >>>>>>>>>>>>>>>" + compressed);
        // 将JPEG数据转换为byte[]
        byte[] jpegBytes = out.toByteArray();
            // 将JPEG数据转换为Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        // decodeByteArray returns null when the bytes do not decode, and a null bitmap clears the
        // image.
        previewListener.activity.previewImage.setImageBitmap(bitmap);
    }
}
