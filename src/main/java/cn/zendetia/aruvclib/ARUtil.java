/*
 * Stateless static helpers for little-endian decoding of the camera's records, JPEG saving and
 * sampled decoding of bitmaps, and lookup of the device's IP and MAC address. Failures are logged
 * through FileLogger and turned into false, null or an empty string rather than thrown, so callers
 * have to test the return value.
 */
package cn.zendetia.aruvclib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.test.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Byte, bitmap and network helpers shared by the camera and face code. Multi-byte values are
 * little-endian, the order the thermal camera writes its records in (as artranslib's ByteUtils).
 */
public class ARUtil {
    private static final String TAG = "ARUtil";

    /**
     * Little-endian signed 16-bit value at offset: bytes {0x6D,0x01} give 365, {0x00,0x80} -32768.
     */
    public static short bytes2short(byte[] data, int offset) {
        // Masking each byte with 0xFF stops sign extension while the value is built, and the final
        // cast to short restores the sign from the high bit.
        return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
    }

    /**
     * Little-endian signed 32-bit value at offset.
     */
    public static int bytes2int(byte[] data, int offset) {
        // {0x6D,0x01,0x00,0x00} gives 365, and the last shift puts bit 31 in place, so four 0xFF
        // bytes give -1. Four bytes must exist from offset, or an ArrayIndexOutOfBoundsException
        // is thrown.
        return (data[offset] & 0xFF)
                | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }

    /**
     * Writes the bitmap as JPEG (quality 90) to file, creating its folder. False when the bitmap is
     * null or recycled, or the write fails.
     */
    public static boolean SaveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File dir = file.getParentFile();
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // constructor throws and the catch returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes the stream on every path, including when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return saved;
        } catch (Exception e) {
            FileLogger.logErrorIfNotEmpty(TAG, "SaveBitmap " + file + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Decodes the image at path, sampled down by the largest power of two that keeps it at least
     * reqWidth x reqHeight. Null when the file is missing or not an image.
     */
    public static Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. For a file that is not an image, both are -1.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 4000x3000 image asked for at 1000x700: sampling by 2 gives 2000x1500 and by 4 gives
        // 1000x750, which both fit, but 500x375 does not, so sampleSize ends at 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Recycles the bitmap unless it is null or already recycled.
     */
    public static void safeReleaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The first non-loopback address of an interface that is up: IPv4 when useIPv4, else IPv6
     * (without its zone suffix). Empty when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // getNetworkInterfaces may return null when no interface is found. Collections.list
            // then throws, and the catch turns that into an empty result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        // The zone after '%' is cut off and hex letters are upper-cased, so
                        // fe80::1a2b%wlan0 gives FE80::1A2B.
                        return zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorIfNotEmpty(TAG, "getIPAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * The hardware address of wlan0 (or else of the first interface that has one) as
     * "AA:BB:CC:DD:EE:FF". Empty when none can be read.
     */
    public static String getMacAddr() {
        try {
            byte[] fallback = null;
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                // wlan0 wins as soon as it is seen, even after a fallback was recorded. Otherwise
                // the first interface that has a hardware address is used.
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    return formatMac(mac);
                }
                if (fallback == null) {
                    fallback = mac;
                }
            }
            if (fallback != null) {
                return formatMac(fallback);
            }
        } catch (Exception e) {
            FileLogger.logErrorIfNotEmpty(TAG, "getMacAddr: " + e.getMessage());
        }
        return "";
    }

    private static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // b & 0xFF turns the signed byte into 0–255 before formatting: -86 becomes 170 and
            // prints as AA.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
