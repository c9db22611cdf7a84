/*
 * Stand-in for the native library libfaceServer behind cn.quavovik.faceserver.FaceServer: a
 * Robolectric shadow of its native methods (and of the static initializer, whose
 * System.loadLibrary("faceServer") would fail: the library is not available).
 * The licence check (initServer) always refuses: the licence is verified only inside the real
 * native library, so this stand-in cannot accept one. The feature work is done for real:
 * IEEE 754 half-precision decoding and the cosine similarity of two feature vectors.
 */
package cn.quavovik.faceserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(FaceServer.class)
public class ShadowFaceServer {
    /** initServer: no licence or model file in binPath. */
    public static final int ERROR_NO_LICENCE = 1001;
    /** initServer: licence files present but not accepted. */
    public static final int ERROR_LICENCE_REFUSED = 1002;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    public static String getErrorMsg(int errorId) {
        switch (errorId) {
            case 0:
                return "ok";
            case ERROR_NO_LICENCE:
                return "licence check failed: no licence or model files in the licence path";
            case ERROR_LICENCE_REFUSED:
                return "licence check failed: the licence cannot be verified (native face server stand-in)";
            default:
                return "unknown error " + errorId;
        }
    }

    @Implementation
    public static long initServer(String binPath, int mode, NativeCallback callback, String version, String brivers, String serialNumber, String jsonFeatureData, String dbPath) {
        String[] files = binPath == null ? null : new File(binPath).list();
        if (files == null || files.length == 0) {
            return ERROR_NO_LICENCE;
        }
        return ERROR_LICENCE_REFUSED;
    }

    @Implementation
    public static long unInitServer() {
        return 0L;
    }

    /**
     * Decodes length binary16 values (sign, 5-bit exponent, 10-bit fraction) into floats.
     * Returns 0, or -1 when an array is shorter than length.
     */
    @Implementation
    public static long nativeHalf2Float(char[] halfs, float[] floats, int length) {
        if (halfs == null || floats == null || halfs.length < length || floats.length < length) {
            return -1L;
        }
        for (int i = 0; i < length; i++) {
            int half = halfs[i];
            int sign = (half & 0x8000) != 0 ? -1 : 1;
            int exponent = (half >> 10) & 0x1f;
            int fraction = half & 0x3ff;
            float value;
            if (exponent == 0) {
                value = fraction * (float) Math.pow(2, -24);
            } else if (exponent == 0x1f) {
                value = fraction == 0 ? Float.POSITIVE_INFINITY : Float.NaN;
            } else {
                value = (1024 + fraction) * (float) Math.pow(2, exponent - 25);
            }
            floats[i] = sign * value;
        }
        return 0L;
    }

    /**
     * Cosine similarity of two features: 1 for the same direction, larger is closer. 0 when the
     * lengths differ or a feature is all zeros.
     */
    @Implementation
    public static float compareFaceFeature(float[] feature1, float[] feature2) {
        if (feature1 == null || feature2 == null || feature1.length != feature2.length) {
            return 0f;
        }
        double dot = 0;
        double norm1 = 0;
        double norm2 = 0;
        for (int i = 0; i < feature1.length; i++) {
            dot += feature1[i] * feature2[i];
            norm1 += feature1[i] * feature1[i];
            norm2 += feature2[i] * feature2[i];
        }
        if (norm1 == 0 || norm2 == 0) {
            return 0f;
        }
        return (float) (dot / Math.sqrt(norm1 * norm2));
    }
}
