/*
 * Stand-in for the platform's native YUV-to-JPEG encoder behind android.graphics.YuvImage, which
 * Robolectric does not provide (compressToJpeg would return false). A Robolectric shadow: it
 * converts the YUY2 pixels of the rectangle to RGB (BT.601) and encodes them with Bitmap.compress
 * (use with @GraphicsMode(NATIVE)). Only YUY2, the format the thermal camera test screen uses.
 */
package cn.zendetia.thermal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // NV21 gives false here, though the platform encodes NV21 and YUY2; nor is there its check
        // that the rectangle lies inside the image and quality is 0..100, which throws
        // IllegalArgumentException.
        if (image.getYuvFormat() != ImageFormat.YUY2 || rectangle.isEmpty()) {
            return false;
        }
        byte[] data = image.getYuvData();
        int stride = image.getStrides()[0];
        int width = rectangle.width();
        int height = rectangle.height();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int column = rectangle.left + x;
                int pair = (rectangle.top + y) * stride + (column / 2) * 4;
                float luma = 1.164f * ((data[pair + (column % 2) * 2] & 0xFF) - 16);
                int u = (data[pair + 1] & 0xFF) - 128;
                int v = (data[pair + 3] & 0xFF) - 128;
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.596f * v),
                        clamp(luma - 0.813f * v - 0.391f * u), clamp(luma + 2.018f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
