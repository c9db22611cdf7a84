/*
 * Stand-in for the AR camera's native library (cn.zendetia.aruvclib.ARNativeHelper, a native .so
 * not in the repo), with only the members the app calls, plus the Scene a run or test sets:
 *  - getDevs(): the attached USB devices with VID 0x1D6B / PID 0x0102 that UsbManager lists;
 *  - the feature store (insertFeatureF, removeFeature, clearFeatures) and searchFeatureF, the best
 *    stored id by cosine similarity;
 *  - floatArr2byteArr: plain Java, little-endian floats;
 *  - the visible stream: startStream(width, height, callback) starts it, stopStream() ends it.
 *    Each frame is a JPEG (Bitmap.compress) of the Scene: background, each face drawn in its box,
 *    and the Scene's QR code if one is set; the same frame's face data (boxes, poses, liveness,
 *    mask, blur, features) follows as an ARCommon.CustomData. Frames come from a stream thread
 *    while Scene.streaming is true (about 15 a second), and one per pushFrame() call.
 */
package cn.zendetia.aruvclib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ARNativeHelper {
    static final int VENDOR_ID = 0x1D6B;
    static final int PRODUCT_ID = 0x0102;
    private static final long FRAME_INTERVAL_MS = 66;

    private static final Map<Long, float[]> features = new LinkedHashMap<>();

    private static StreamCallback callback;
    private static int streamWidth;
    private static int streamHeight;
    private static int frameIndex;
    private static Thread streamThread;

    private ARNativeHelper() {
    }

    /** Receives the stream: each JPEG frame, then that frame's face data. */
    public interface StreamCallback {
        void onFrame(ARCommon.FrameData frame);

        void onCustomData(ARCommon.CustomData data);
    }

    /** What the camera sees. Box coordinates are in the stream's width x height. */
    public static final class Scene {
        public static volatile int background = Color.rgb(70, 90, 110);
        public static final List<Face> faces = new CopyOnWriteArrayList<>();
        /** Text of a QR code shown at qrRect, or null for none. */
        public static volatile String qrText;
        public static volatile Rect qrRect = new Rect(10, 10, 210, 210);
        /** Size of the JPEG the camera sends; 0 = the stream's size. */
        public static volatile int jpegWidth;
        public static volatile int jpegHeight;
        /** While true, the stream thread sends frames by itself. */
        public static volatile boolean streaming = true;

        private Scene() {
        }

        /** Empty scene, frames at the stream's size, stream thread on. */
        public static void reset() {
            background = Color.rgb(70, 90, 110);
            faces.clear();
            qrText = null;
            qrRect = new Rect(10, 10, 210, 210);
            jpegWidth = 0;
            jpegHeight = 0;
            streaming = true;
        }
    }

    /** A face in the scene. liveness: 0 none reported, 1 fake, 2 live; mask: -1 unknown, 1 on. */
    public static final class Face {
        public final int faceId;
        public final Rect box;
        public float[] feature;
        public int liveness;
        public int mask = -1;
        public float blur = 0.1f;
        public int yaw;
        public int pitch;
        public int roll;

        public Face(int faceId, Rect box) {
            this.faceId = faceId;
            this.box = new Rect(box);
        }
    }

    // ---- devices ---------------------------------------------------------------------------

    public static String[] getDevs() {
        List<String> names = new ArrayList<>();
        Context context = currentApplication();
        UsbManager manager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID) {
                    names.add(device.getDeviceName());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- feature store ---------------------------------------------------------------------

    public static synchronized void clearFeatures() {
        features.clear();
    }

    public static synchronized void insertFeatureF(long id, float[] feature, int faceAlgVersion) {
        features.put(id, feature.clone());
    }

    public static synchronized void removeFeature(long id) {
        features.remove(id);
    }

    /** The stored id most similar to feature (cosine), its similarity in scoreOut[0]; -1 if empty. */
    public static synchronized long searchFeatureF(float[] feature, float[] scoreOut) {
        long bestId = -1;
        float best = -2f;
        for (Map.Entry<Long, float[]> entry : features.entrySet()) {
            float score = cosine(feature, entry.getValue());
            if (score > best) {
                best = score;
                bestId = entry.getKey();
            }
        }
        scoreOut[0] = bestId < 0 ? 0f : best;
        return bestId;
    }

    private static float cosine(float[] a, float[] b) {
        if (a.length != b.length) {
            return -1f;
        }
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0f : (float) (dot / Math.sqrt(na * nb));
    }

    public static byte[] floatArr2byteArr(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    // ---- visible stream --------------------------------------------------------------------

    /** Starts the stream at width x height; 0 = started, -1 = no device attached. */
    public static int startStream(int width, int height, StreamCallback streamCallback) {
        stopStream();
        if (getDevs().length == 0) {
            return -1;
        }
        Thread thread = new Thread(ARNativeHelper::streamLoop, "ARStream");
        thread.setDaemon(true);
        synchronized (ARNativeHelper.class) {
            streamWidth = width;
            streamHeight = height;
            callback = streamCallback;
            streamThread = thread;
        }
        thread.start();
        return 0;
    }

    public static void stopStream() {
        Thread thread;
        synchronized (ARNativeHelper.class) {
            thread = streamThread;
            streamThread = null;
            callback = null;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void streamLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            if (Scene.streaming) {
                pushFrame();
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Sends one frame of the scene now, on the calling thread. Returns its frame index, or -1 when
     * no stream is running.
     */
    public static int pushFrame() {
        StreamCallback target;
        int index;
        int width;
        int height;
        synchronized (ARNativeHelper.class) {
            if (callback == null) {
                return -1;
            }
            target = callback;
            index = ++frameIndex;
            width = streamWidth;
            height = streamHeight;
        }
        byte[] jpeg = renderJpeg(Scene.jpegWidth > 0 ? Scene.jpegWidth : width,
            Scene.jpegHeight > 0 ? Scene.jpegHeight : height);
        ARCommon.FrameData frame = new ARCommon.FrameData();
        frame.buff = jpeg;
        frame.size = jpeg.length;
        frame.size_ori = jpeg.length;
        frame.frame_index = index;
        ARCommon.CustomData data = new ARCommon.CustomData();
        data.width = width;
        data.height = height;
        data.index = index;
        data.currBuff = jpeg;
        for (Face face : Scene.faces) {
            ARCommon.BoxFeatureData box = new ARCommon.BoxFeatureData();
            box.face_id = face.faceId;
            box.boxRect = new Rect(face.box);
            box.facePose = new ARCommon.FacePose();
            box.facePose.yaw = face.yaw;
            box.facePose.pitch = face.pitch;
            box.facePose.roll = face.roll;
            box.blur = face.blur;
            box.liveness = face.liveness;
            box.bHasLiveness = face.liveness != 0;
            box.mask = face.mask;
            box.feature = face.feature == null ? null : face.feature.clone();
            box.bHasFeature = face.feature != null;
            data.boxFeatureDataList.add(box);
        }
        target.onFrame(frame);
        target.onCustomData(data);
        return index;
    }

    private static byte[] renderJpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Scene.background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Face face : Scene.faces) {
            Rect box = face.box;
            paint.setColor(Color.rgb(224, 172, 140));
            canvas.drawOval(new RectF(box), paint);
            paint.setColor(Color.rgb(40, 30, 30));
            float eyeRadius = Math.max(2f, box.width() / 12f);
            canvas.drawCircle(box.left + box.width() * 0.32f, box.top + box.height() * 0.4f, eyeRadius, paint);
            canvas.drawCircle(box.left + box.width() * 0.68f, box.top + box.height() * 0.4f, eyeRadius, paint);
            canvas.drawRect(box.left + box.width() * 0.35f, box.top + box.height() * 0.7f,
                box.left + box.width() * 0.65f, box.top + box.height() * 0.74f, paint);
        }
        String qrText = Scene.qrText;
        if (qrText != null) {
            drawQrCode(canvas, qrText, Scene.qrRect);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static void drawQrCode(Canvas canvas, String text, Rect rect) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, rect.width(), rect.height());
        } catch (Exception e) {
            throw new IllegalArgumentException("QR code for " + text, e);
        }
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap code = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(code, rect.left, rect.top, null);
        code.recycle();
    }
}
