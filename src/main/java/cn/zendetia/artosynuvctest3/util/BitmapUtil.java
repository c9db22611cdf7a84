/*
 * Resizes and encodes bitmaps. loadSampledBitmap decodes a file at reduced resolution, and
 * scaleDown shrinks a bitmap already in memory; both keep the result within 1280 by 720. toBase64
 * turns a bitmap into JPEG bytes written as Base64 text.
 */
package cn.zendetia.artosynuvctest3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    public static Bitmap image;
    public static Bitmap thumbnail;
    /**
     * Encodes the bitmap as JPEG at quality 90 in memory. It returns null for a null bitmap or
     * when compression throws. Closing a ByteArrayOutputStream has no effect, so toByteArray still
     * returns the bytes after close.
     */
    private static byte[] compressBitmap(Bitmap bitmap) {
        byte[] compressByte = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
                compressByte = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return compressByte;
    }

    public static String toBase64(Bitmap bitmap){
        byte[] bytes = compressBitmap(bitmap);
        // NO_WRAP keeps the Base64 text on a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static Bitmap loadSampledBitmap(String imagePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int sampleSizeW = (int) Math.ceil(options.outWidth / 1280F);
        int sampleSizeH = (int) Math.ceil(options.outHeight / 720F);
        // The larger factor keeps both sides within bounds. For example, a 4000 by 3000 image
        // gives ceil(3.125)=4 and ceil(4.17)=5, so the factor is 5.
        options.inSampleSize = Math.max(sampleSizeW, sampleSizeH);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static Bitmap scaleDown(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 1280 && height <= 720) {
            return bitmap;
        }
        int targetWidth = 1280;
        int targetHeight = 720;
        float aspectRatio = (float) width / height;
        // 目标宽高比
        float targetRatio = (float) targetWidth / targetHeight;
        // 判断原始图像的宽高比是否超过目标宽高比
        if (aspectRatio > targetRatio) {
            // The image is wider than 16:9, so the width is pinned to 1280. For example, 2000 by
            // 720 gives a height of 720*1280/2000 = 460 after integer division.
            targetHeight = height * targetWidth / width;
        } else {
            // Otherwise the height is pinned to 720. For example, 1920 by 1080 gives a width of
            // 1920*720/1080 = 1280.
            targetWidth = width * targetHeight / height;
        }
        return Bitmap.createScaledBitmap(bitmap,targetWidth,targetHeight,false);

    }


}
