/*
 * A single shared instance holds the state of one request at a time: mode, sourceBitmap,
 * pendingFaceId and faceName are overwritten by each register call, so a new request replaces the
 * previous one's context. sendDetect compresses the bitmap, installs detectCallback on the HID
 * transfer and sends the command, and the device's answer arrives in RegisterFaceCallback. A
 * failed send goes to the handler as message 0 with an error text, or in mode 2 is returned at
 * once. delete does not touch the registration state.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.zendetia.artosynuvctest3.facecache.FaceDataUtil;
import cn.zendetia.artosynuvctest3.facecache.FaceRecognitionManager;
import cn.zendetia.aruvclib.ARHidTransfer;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.google.gson.Gson;
import com.test.log.FileLogger;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Registers faces from a device-side detection and deletes registered faces. The source picture is
 * sent to the device as a JPEG with FACE_DETECT_CMD; the device's reply comes back through
 * RegisterFaceCallback. Modes 0 and 1 go on through handler (name dialog on the main looper),
 * mode 2 registers at once under faceName and wakes the caller waiting on lock.
 */
public final class RegisterHelper {

    private static final String TAG = "RegisterHelper";
    /**
     * arstack config command that asks the device to detect the faces in the JPEG it is sent.
     */
    public static final int FACE_DETECT_CMD = 144;
    /**
     * How long a mode 2 registration waits for the device's answer.
     */
    static final long REGISTER_TIMEOUT_MS = 10000;

    private static RegisterHelper instance;

    /**
     * The screen the name dialog and toasts are shown on; null until a screen sets it.
     */
    public WeakReference<Context> contextRef = null;
    /**
     * Run after the name dialog stored a face; set by the screen that shows the list.
     */
    public Runnable registeredListener;
    /**
     * RegisterHandler runs on the main looper, so the messages it gets are handled on the UI
     * thread; message 0 carries an error text.
     */
    final Handler handler;
    /**
     * Monitor of mode 2: registerWithName waits on it until resultMessage is set.
     */
    final Object lock = new Object();
    final Gson parser = new Gson();
    /**
     * 0 or 1 from registerWithMode, 2 from registerWithName; each call overwrites it.
     */
    int mode;
    /**
     * volatile, and reset to null before each mode 2 request; a non-null value ends the wait.
     */
    volatile String resultMessage;
    Bitmap sourceBitmap;
    /**
     * The pending face id the current request was made for.
     */
    Object pendingFaceId;
    /**
     * The name mode 2 registers under instead of asking in a dialog.
     */
    String faceName;
    private final RegisterFaceCallback detectCallback = new RegisterFaceCallback(this);

    private RegisterHelper() {
        handler = new RegisterHandler(this, Looper.getMainLooper());
    }

    public static synchronized RegisterHelper getInstance() {
        if (instance == null) {
            instance = new RegisterHelper();
        }
        return instance;
    }

    /**
     * The registered face this feature matches, with its similarity set, or null.
     */
    public static ARUserFace findSimilarFace(float[] feature) {
        // Delegates to the recogniser's matcher, so both use the same featureThreshold.
        return FaceRecognitionManager.matchFace(feature);
    }

    /**
     * Deletes the face's row, feature and picture, and drops it from the cached list.
     */
    public static boolean delete(long faceId) {
        // The cached list is pruned whatever deleteFace returns; the result reports only the store
        // delete.
        boolean success = FaceDataUtil.getInstance().deleteFace(faceId);
        synchronized (FaceDataUtil.cachedFaces) {
            Iterator<ARUserFace> iterator = FaceDataUtil.cachedFaces.iterator();
            // Every cached entry with this id is removed, so duplicates leave none behind.
            while (iterator.hasNext()) {
                if (iterator.next().id == faceId) {
                    iterator.remove();
                }
            }
        }
        FileLogger.logInfo(TAG, "delete: " + faceId + " " + success);
        return success;
    }

    /**
     * Registers the face in the picture; the name is asked for in a dialog.
     */
    public void register(Bitmap bitmap, long faceId) {
        // Mode 0 is the registration that asks for the name in a dialog.
        registerWithMode(bitmap, 0, faceId);
    }

    /**
     * Sends the picture to the device for detection; the answer goes on in the given mode (0 or 1).
     */
    public void registerWithMode(Bitmap bitmap, int mode, long faceId) {
        this.mode = mode;
        this.sourceBitmap = bitmap;
        // Autoboxed to Long in the Object field.
        this.pendingFaceId = faceId;
        // A failed send is reported through handler message 0, not a return value.
        if (!sendDetect(bitmap)) {
            handler.obtainMessage(0, "人脸检测命令执行失败").sendToTarget();
        }
    }

    /**
     * Mode 2: registers the face in the picture under the given name and waits for the result.
     *
     * @return "ok" on success, otherwise the error text
     */
    public String registerWithName(Bitmap bitmap, String name) {
        // The lock is held from the request on, so the answer cannot be notified before the wait.
        synchronized (lock) {
            mode = 2;
            faceName = name;
            sourceBitmap = bitmap;
            // Cleared so an answer left over from an earlier request cannot end this wait.
            resultMessage = null;
            if (!sendDetect(bitmap)) {
                return "人脸检测命令执行失败";
            }
            // wait can wake early, so the remaining time is recomputed after each wake; e.g. woken
            // after 3 s, it waits about 7 s more.
            long deadline = System.currentTimeMillis() + REGISTER_TIMEOUT_MS;
            long left = REGISTER_TIMEOUT_MS;
            while (resultMessage == null && left > 0) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt stops the wait; the result is then whatever has arrived, or the
                    // timeout text.
                    break;
                }
                left = deadline - System.currentTimeMillis();
            }
            // Still null means no answer arrived within REGISTER_TIMEOUT_MS, or the wait was
            // interrupted first.
            return resultMessage == null ? "人脸检测超时" : resultMessage;
        }
    }

    private boolean sendDetect(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole picture is sent as one JPEG payload at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The callback is installed before the send, so even an immediate answer reaches this
        // instance.
        ARHidTransfer.instance().setFaceDetectCallback(detectCallback);
        return ARHidTransfer.instance().sendArstackConfig(FACE_DETECT_CMD, out.toByteArray());
    }
}
