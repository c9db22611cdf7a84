/*
 * Receives the device's JPEG frames and per-frame face data on stream callbacks and buffers them
 * in bounded queues where the newest entry wins, so the stream is never held up by a slow
 * consumer. startPreview must come first: it sizes the preview from the configured resolution,
 * computes the crop, starts the recognition manager and the workers, and only then opens the
 * stream. release reverses this. The workers are built with this listener and share its
 * package-private fields (queues, surface flags and sizes, currentCustomData, and bestFaceCache
 * under cacheLock). They report back through mainHandler, whose messages handleMessage turns into
 * toasts on the UI thread.
 */
package cn.zendetia.artosynuvctest3.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.zendetia.artosynuvctest3.R;
import cn.zendetia.artosynuvctest3.activity.MainActivity;
import cn.zendetia.artosynuvctest3.camerainfo.FrameData;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.facecache.FaceListener;
import cn.zendetia.artosynuvctest3.facecache.FaceRecognitionManager;
import cn.zendetia.artosynuvctest3.model.SingleRecFace;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARNativeHelper;
import com.test.log.FileLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Preview controller of the visible AR stream. It takes JPEG frames and their face data from the
 * device into its queues and owns the threads that decode (JpegDecodeThread), draw
 * (PreviewDrawThread), scan QR codes (QrCodeThread) and cut the best face (BestFaceCutThread), plus
 * the FaceRecognitionManager that recognises and records the faces. Every one of them is started
 * by startPreview and stopped by release.
 */
public class FrameListener implements ARNativeHelper.StreamCallback, FaceListener, Handler.Callback {

    public static String TAG = "FrameListener";

    final Activity activity;
    final SurfaceView surfaceView;
    final Handler mainHandler;

    /**
     * Capacity two. When full, onFrame and onCustomData drop the oldest entry, so the stream
     * callback never blocks and consumers only see recent data.
     */
    final BlockingQueue<ARCommon.FrameData> frameQueue = new ArrayBlockingQueue<>(2);
    /**
     * release recycles any bitmap still waiting here or in qrQueue, so their pixel memory is freed
     * at once instead of waiting for collection.
     */
    final BlockingQueue<Bitmap> bitmapQueue = new ArrayBlockingQueue<>(2);
    final BlockingQueue<Bitmap> qrQueue = new ArrayBlockingQueue<>(2);
    final BlockingQueue<ARCommon.CustomData> customDataQueue = new ArrayBlockingQueue<>(2);
    final BlockingQueue<ARCommon.CustomPointData> pointDataQueue = new ArrayBlockingQueue<>(2);

    /** Best snapshot per face id; BestFaceCutThread walks it under cacheLock. */
    final Map<Integer, ARCommon.CacheBuffData> bestFaceCache = new HashMap<>();
    /**
     * Guards bestFaceCache, a plain HashMap. cacheBestFace and release both lock it before
     * touching the map.
     */
    final Object cacheLock = new Object();

    /**
     * Volatile so a write from one thread is seen by the others. startPreview resets it to null so
     * a new run does not act on face data from the previous one.
     */
    volatile ARCommon.CustomData currentCustomData;
    final Object customDataLock = new Object();

    /** While set, JpegDecodeThread posts the next decoded frame to mainHandler as message 0. */
    volatile boolean captureEnabled = false;
    /**
     * Starts true; within this class only setActive changes it.
     */
    volatile boolean drawEnabled = true;
    volatile boolean mainSurfaceReady = false;
    volatile boolean subSurfaceReady = false;
    final Object mainSurfaceLock = new Object();
    final Object subSurfaceLock = new Object();
    /**
     * Once positive, updateCropRect prefers these surface sizes over the view's own width and
     * height.
     */
    int mainSurfaceWidth;
    int mainSurfaceHeight;
    int subSurfaceWidth;
    int subSurfaceHeight;

    /**
     * Filled by startPreview from the resolution string. While they are still 0, updateCropRect
     * leaves cropRect unchanged.
     */
    volatile int previewWidth;
    volatile int previewHeight;
    /** Part of the frame shown in portrait mode. */
    final RectF cropRect = new RectF();
    /**
     * 0 or less means the frame centre. A positive value is a frame-pixel coordinate, and
     * updateCropRect clamps the crop so it stays inside the frame.
     */
    private int centerX;
    private int centerY;

    JpegDecodeThread decodeThread;
    PreviewDrawThread previewDrawThread;
    QrCodeThread qrCodeThread;
    BestFaceCutThread bestFaceCutThread;

    final FaceRecognitionManager recognitionManager;
    /**
     * Changed only by startPreview and release. It keeps release from stopping threads that were
     * never created.
     */
    private boolean started = false;

    public FrameListener(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        // Bound to the main looper with this object as callback, so messages posted from worker
        // threads reach handleMessage on the UI thread, where toasts may be shown.
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        this.recognitionManager = new FaceRecognitionManager(mainHandler, this);
        // Registered once for the life of this object; startPreview and release do not add or
        // remove it.
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));
    }

    /**
     * 1 for the preview surface, 2 for a sub surface, 0 for any other holder. This screen has no
     * sub surface.
     */
    static int getSurfaceIndex(FrameListener view, SurfaceHolder holder) {
        if (holder == view.surfaceView.getHolder()) {
            return 1;
        }
        return 0;
    }

    /**
     * New face data reached the drawer; the recognition manager takes it on its own thread.
     */
    static void notifyCustomDataChanged(FrameListener view) {
        // Read once into a local because the volatile field can be replaced between the null check
        // and the call.
        ARCommon.CustomData data = view.currentCustomData;
        if (data != null) {
            view.recognitionManager.onCustomData(data);
        }
    }

    static void notifyOverlayUpdated(FrameListener view) {
        // Dereferences currentCustomData without a check, so it may only run once face data has
        // been set after startPreview.
        FileLogger.logDebug(TAG, "overlay drawn, frame " + view.currentCustomData.index);
    }

    /**
     * A captured frame was handed over; the capture is one-shot.
     */
    static void notifyFrameDecoded(FrameListener view) {
        // Clearing the flag ends the capture, so JpegDecodeThread posts no further frames until
        // captureEnabled is set again.
        view.captureEnabled = false;
    }

    /**
     * Reads the preview size from the configured resolution, starts the threads and the device
     * stream. A running preview is restarted. Returns the stream's result (0 = started).
     */
    public int startPreview() {
        // release stops the previous stream and threads before the fields that refer to them are
        // replaced by new ones.
        if (started) {
            release();
        }
        String[] sizes = activity.getResources().getStringArray(R.array.camera_size);
        int index = AppConfig.getInstance().cameraResolution;
        // An out-of-range configured index falls back to the first entry. For example, index 5
        // with three sizes uses sizes[0].
        String size = sizes[index >= 0 && index < sizes.length ? index : 0];
        // Entries have the form WIDTHxHEIGHT, so "1280x720" gives 1280 and 720, with spaces around
        // either number trimmed. An entry without 'x' makes substring throw.
        previewWidth = Integer.parseInt(size.substring(0, size.indexOf('x')).trim());
        previewHeight = Integer.parseInt(size.substring(size.indexOf('x') + 1).trim());
        // The crop depends on the new preview size, so it is recomputed before any thread starts
        // drawing.
        updateCropRect();
        FileLogger.logInfo(TAG, "startPreview: " + previewWidth + "x" + previewHeight);

        // Frames and face data left over from an earlier run are dropped before the new threads
        // start reading.
        frameQueue.clear();
        customDataQueue.clear();
        currentCustomData = null;
        recognitionManager.start();
        decodeThread = new JpegDecodeThread(this);
        decodeThread.running = true;
        decodeThread.start();
        previewDrawThread = new PreviewDrawThread(this);
        previewDrawThread.startDrawing();
        qrCodeThread = new QrCodeThread(this);
        qrCodeThread.startScanning();
        bestFaceCutThread = new BestFaceCutThread(this);
        bestFaceCutThread.startCutting();
        // started is set before the stream opens. If startStream fails, started stays true, so a
        // later release still stops the threads.
        started = true;
        int result = ARNativeHelper.startStream(previewWidth, previewHeight, this);
        FileLogger.logInfo(TAG, "startPreview: stream " + result);
        return result;
    }

    /**
     * Stops the stream and every thread and empties the queues.
     */
    public void release() {
        // stopStream runs whatever started says, ahead of stopping the threads that consume the
        // stream's data.
        ARNativeHelper.stopStream();
        if (!started) {
            return;
        }
        started = false;
        decodeThread.stopDecoding();
        previewDrawThread.stopDrawing();
        qrCodeThread.stopScanning();
        bestFaceCutThread.stopCutting();
        recognitionManager.release();
        // The queues are emptied after the consumers have been told to stop. Bitmaps are recycled
        // rather than just dropped.
        frameQueue.clear();
        customDataQueue.clear();
        recycleAll(bitmapQueue);
        recycleAll(qrQueue);
        synchronized (cacheLock) {
            bestFaceCache.clear();
        }
        FileLogger.logInfo(TAG, "release: preview stopped");
    }

    private static void recycleAll(BlockingQueue<Bitmap> queue) {
        Bitmap bitmap;
        // poll returns null once the queue is empty, which ends the loop without blocking.
        while ((bitmap = queue.poll()) != null) {
            bitmap.recycle();
        }
    }

    /**
     * The device was detached: the preview stops.
     */
    public void releaseCamera() {
        release();
    }

    /**
     * 0 = device attached: the preview starts again when it was stopped. 4 = detached.
     */
    public void updateCameraState(int state) {
        FileLogger.logInfo(TAG, "updateCameraState: " + state);
        // A restart needs state 0, no running preview and at least one device from getDevs. Any
        // other state, such as 4, is only logged.
        if (state == 0 && !started && ARNativeHelper.getDevs().length > 0) {
            startPreview();
        }
    }

    /**
     * Refreshes the main screen's face strip and counters.
     */
    public void refreshUi() {
        // Only MainActivity has the face strip; for any other activity this call does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshUi();
        }
    }

    /**
     * Frames are drawn (and their faces recognised) only while active.
     */
    public void setActive(boolean active) {
        drawEnabled = active;
    }

    /**
     * Horizontal centre of the portrait crop in frame pixels; 0 = the frame's centre.
     */
    public void setCenterX(int centerX) {
        this.centerX = centerX;
        // The crop is recomputed right away, so the next drawn frame uses the new centre.
        updateCropRect();
    }

    /**
     * Vertical centre of the portrait crop in frame pixels; 0 = the frame's centre.
     */
    public void setCenterY(int centerY) {
        this.centerY = centerY;
        updateCropRect();
    }

    /**
     * The surface was created or changed: the crop follows its shape.
     */
    void updateSurfaceState() {
        updateCropRect();
    }

    /**
     * The crop keeps the surface's (or, before its size is known, the view's) aspect ratio, is as large as the frame allows, and is centred
     * on centerX/centerY, moved inside the frame where needed.
     */
    private void updateCropRect() {
        int width = previewWidth;
        int height = previewHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        int cropWidth = width;
        int cropHeight = height;
        int surfaceWidth = mainSurfaceWidth > 0 ? mainSurfaceWidth : surfaceView.getWidth();
        int surfaceHeight = mainSurfaceHeight > 0 ? mainSurfaceHeight : surfaceView.getHeight();
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            // Integer math keeps the surface's aspect ratio. For a 1280x720 frame on a 1080x1920
            // surface, cropWidth = min(1280, 720*1080/1920 = 405) = 405 and cropHeight = min(720,
            // 405*1920/1080 = 720) = 720.
            cropWidth = Math.min(width, height * surfaceWidth / surfaceHeight);
            cropHeight = Math.min(height, cropWidth * surfaceHeight / surfaceWidth);
        }
        int cx = centerX > 0 ? centerX : width / 2;
        int cy = centerY > 0 ? centerY : height / 2;
        // Clamping keeps the crop inside the frame. With width 1280, crop 405 and centerX 1200,
        // left = max(0, min(875, 998)) = 875. A small centre is pulled up to 0.
        int left = Math.max(0, Math.min(width - cropWidth, cx - cropWidth / 2));
        int top = Math.max(0, Math.min(height - cropHeight, cy - cropHeight / 2));
        cropRect.set(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * A thermal frame was decoded: the strip's temperatures may have changed.
     */
    public void onFrameDecoded(FrameData frameData) {
        // Thermal frames that arrive after release do not refresh the UI.
        if (frameData != null && started) {
            refreshUi();
        }
    }

    /**
     * A JPEG frame from the device; the oldest waiting frame is dropped when the queue is full.
     */
    @Override
    public void onFrame(ARCommon.FrameData frame) {
        // The recognition manager gets every frame, including one the preview queue drops later.
        recognitionManager.putFrameData(frame);
        // offer fails only when both slots are taken. The head, which is the oldest frame, is then
        // removed to make room.
        if (!frameQueue.offer(frame)) {
            frameQueue.poll();
            frameQueue.offer(frame);
        }
    }

    /**
     * The face data of one frame; the oldest waiting data is dropped when the queue is full.
     */
    @Override
    public void onCustomData(ARCommon.CustomData data) {
        if (!customDataQueue.offer(data)) {
            customDataQueue.poll();
            customDataQueue.offer(data);
        }
    }

    /**
     * The face's best snapshot starts with the frame it was recorded from; BestFaceCutThread then
     * keeps the better one and saves it when the face is gone.
     */
    public void cacheBestFace(ARCommon.BoxFeatureData box, byte[] buff) {
        if (box == null || buff == null) {
            return;
        }
        synchronized (cacheLock) {
            // Only the first call for a face id creates an entry; later calls for the same id
            // change nothing here.
            if (!bestFaceCache.containsKey(box.face_id)) {
                ARCommon.CacheBuffData data = new ARCommon.CacheBuffData();
                data.boxData = box;
                data.buff = buff;
                bestFaceCache.put(box.face_id, data);
            }
        }
    }

    /**
     * Both face events only refresh the UI; neither the face nor the flag is used.
     */
    @Override
    public void onFaceStateChanged(SingleRecFace face, boolean recognized) {
        refreshUi();
    }

    @Override
    public void onFaceUpdated(SingleRecFace face) {
        refreshUi();
    }

    /**
     * 3 = error or debug text, 4 = QR code text. 0 (a captured frame) is never asked for on this
     * screen, and 5 (face data drawn) needs nothing here: the drawer has handed it to the
     * recognition manager already.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes lets Handler fall through to its own handleMessage,
        // which does nothing for a plain Handler.
        switch (msg.what) {
            case 3:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                return true;
            case 4:
                // The QR text fills the qr_code_text format string and is shown for longer than
                // error text.
                Toast.makeText(activity, activity.getString(R.string.qr_code_text, (String) msg.obj),
                    Toast.LENGTH_LONG).show();
                return true;
            default:
                return false;
        }
    }
}
