/*
 * JNI bridge: its static initializer loads the faceServer native library on first use of the
 * class, and halfToFloats wraps the native half-to-float conversion.
 */
package cn.quavovik.faceserver;

/**
 * FaceServer 是底层 JNI 类，此处不作详解
 */
public class FaceServer {
    static {
        System.loadLibrary("faceServer");
    }

    public static float[] halfToFloats(char[] halfs) {
        float[] floats = new float[halfs.length];
        long result = nativeHalf2Float(halfs, floats, halfs.length);
        // A zero return from the native conversion means success; any other value yields null
        // instead of the partly filled array.
        return result == 0L ? floats : null;
    }

    public static native String getErrorMsg(int errorId);

    public static native long initServer(String binPath, int mode, NativeCallback callback, String version, String brivers, String serialNumber, String jsonFeatureData, String dbPath);

    public static native long unInitServer();

    public static native long nativeHalf2Float(char[] halfs, float[] floats, int length);

    public static native float compareFaceFeature(float[] feature1, float[] feature2);
}
