/*
 * start creates a worker HandlerThread whose messages FaceMessageHandler handles, and a record
 * thread running writeRecords. putFrameData keeps the newest frames by index. onCustomData posts
 * one message per face box, bounded by pendingCount. From there the handler calls back into
 * matchFace, cacheBestFace, the notify methods and handleRecognizeFailure. handleRecognizeFailure
 * fills frames, recordQueue and the face-info table, and release stops both threads in order.
 * onCustomData posts nothing before start or after release, because running gates it.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.os.Handler;
import android.os.HandlerThread;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.model.SingleRecFace;
import cn.zendetia.artosynuvctest3.view.FrameListener;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARNativeHelper;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.test.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Recognises the faces of the visible stream. Each frame's face data is handed, one box per
 * message, to FaceMessageHandler on a worker thread, which tracks the face, matches its feature
 * and records it. Capture records are written as a history row plus a snapshot file; the
 * snapshots are written by a record thread from recordQueue.
 */
public final class FaceRecognitionManager {

    static final String TAG = "FaceRecognition";

    /** Messages posted to the worker and not handled yet; more than MAX_PENDING are dropped. */
    private static final int MAX_PENDING = 10;
    /** Frames kept for getFrameData, by frame index. */
    private static final int MAX_FRAMES = 10;
    /** Tries per snapshot file. */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Guards pendingCount; release resets the count under it.
     */
    final Object lock = new Object();
    /**
     * Messages posted and not yet finished; once it reaches MAX_PENDING, onCustomData stops
     * posting for the rest of the frame.
     */
    int pendingCount;
    /** The preview's UI handler: message 3 carries debug text. */
    final Handler handler;
    /**
     * Unbounded queue from handleRecognizeFailure to the record thread; failed writes are offered
     * back at its tail.
     */
    final LinkedBlockingQueue<FaceRecordTask> recordQueue = new LinkedBlockingQueue<>();
    /**
     * Time format of the face-info rows; SimpleDateFormat is not thread-safe, so it must not be
     * used by two threads at once.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final FrameListener view;
    /**
     * Insertion-ordered, so the first key is always the oldest frame; every access synchronizes on
     * the map itself.
     */
    private final Map<Integer, ARCommon.FrameData> frames = new LinkedHashMap<>();
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Thread recordThread;
    /**
     * volatile so the record thread and onCustomData see release's change without a lock.
     */
    private volatile boolean running;

    public FaceRecognitionManager(Handler handler, FrameListener view) {
        this.handler = handler;
        this.view = view;
    }

    /**
     * Starts the worker and the record thread.
     */
    public void start() {
        // A second start is ignored, so the threads are never created twice.
        if (running) {
            return;
        }
        running = true;
        workerThread = new HandlerThread("FaceRecognition");
        workerThread.start();
        // FaceMessageHandler is the Handler.Callback on the worker looper, so messages are handled
        // one at a time in posting order.
        workerHandler = new Handler(workerThread.getLooper(), new FaceMessageHandler(this));
        recordThread = new Thread(this::writeRecords, "FaceRecord");
        recordThread.start();
    }

    /**
     * Stops both threads; snapshots still queued are written first.
     */
    public void release() {
        if (!running) {
            return;
        }
        running = false;
        // running is cleared first, so onCustomData stops posting; quitSafely still runs the
        // messages already due before the looper ends.
        workerThread.quitSafely();
        try {
            // The record thread ends only when running is false and the queue is empty, so this
            // join also waits for retries. If interrupted, the stack trace is printed and the
            // reset below still happens.
            workerThread.join();
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            // Reset so a later start begins at zero whatever messages were left when the looper
            // quit.
            pendingCount = 0;
        }
        synchronized (frames) {
            frames.clear();
        }
    }

    /**
     * Keeps the newest frames so a record can take the frame its face data belongs to.
     */
    public void putFrameData(ARCommon.FrameData frame) {
        synchronized (frames) {
            // Putting an index that is already present replaces its frame without moving it in the
            // order.
            frames.put(frame.frame_index, frame);
            if (frames.size() > MAX_FRAMES) {
                // The 11th distinct index pushes out the oldest, e.g. indexes 1 to 11 leave 2 to
                // 11.
                frames.remove(frames.keySet().iterator().next());
            }
        }
    }

    /**
     * Null when the frame was never stored or has already been pushed out.
     */
    ARCommon.FrameData getFrameData(int frameIndex) {
        synchronized (frames) {
            return frames.get(frameIndex);
        }
    }

    /**
     * Posts one message per face box, with boxIndex naming the box. A face without a feature whose
     * track has been recorded already is not posted again.
     */
    public void onCustomData(ARCommon.CustomData data) {
        if (!running) {
            return;
        }
        for (int i = 0; i < data.boxFeatureDataList.size(); i++) {
            ARCommon.BoxFeatureData box = data.boxFeatureDataList.get(i);
            SingleRecFace face = RecFaceCache.getRecFace(box.face_id);
            // A featureless box is skipped only when its track already has a face with a userFace;
            // a box with a feature is always posted, limit permitting.
            if (!box.bHasFeature && face != null && face.userFace != null) {
                continue;
            }
            synchronized (lock) {
                // Returning here drops this box and every later box of the same frame, not only
                // this one.
                if (pendingCount >= MAX_PENDING) {
                    FileLogger.logWarn(TAG, "onCustomData: busy, face " + box.face_id + " dropped");
                    return;
                }
                pendingCount++;
            }
            ARCommon.CustomData message = new ARCommon.CustomData();
            // Each message is a new CustomData, but it shares the frame's box list and buffer by
            // reference; boxIndex names the one box to handle.
            message.boxFeatureDataList = data.boxFeatureDataList;
            message.width = data.width;
            message.height = data.height;
            message.index = data.index;
            message.currBuff = data.currBuff;
            message.boxIndex = i;
            workerHandler.obtainMessage(0, message).sendToTarget();
        }
    }

    /**
     * The one matcher: the best registered face by feature similarity, if it reaches
     * AppConfig.featureThreshold. Returns a copy of the registered face with iSimilarity set in
     * percent, or null.
     */
    public static ARUserFace matchFace(float[] feature) {
        // Gives null for a null feature, for no hit (id below 0) and for a score under
        // featureThreshold.
        if (feature == null) {
            return null;
        }
        float[] score = new float[1];
        // The native search writes the best score into score[0] and returns the id the feature was
        // inserted under.
        long id = ARNativeHelper.searchFeatureF(feature, score);
        if (id < 0 || score[0] < AppConfig.getInstance().featureThreshold) {
            return null;
        }
        synchronized (FaceDataUtil.cachedFaces) {
            for (ARUserFace face : FaceDataUtil.cachedFaces) {
                if (face.id == id) {
                    ARUserFace matched = face.copy();
                    // A score of 0.873 gives 87; 0.875 gives 88, because Math.round rounds half
                    // up.
                    matched.iSimilarity = Math.round(score[0] * 100);
                    return matched;
                }
            }
        }
        // Also null when no cached face has the returned id.
        return null;
    }

    void notifyFaceUpdate(SingleRecFace face) {
        view.onFaceUpdated(face);
    }

    void notifyFirstRecognized(SingleRecFace face) {
        FileLogger.logInfo(TAG, "recognized: " + face.userFace);
        view.onFaceStateChanged(face, true);
    }

    /**
     * The frame of a handled face seeds its best-face snapshot.
     */
    void cacheBestFace(SingleRecFace face, ARCommon.FrameData frame) {
        // Without the frame, because it was never kept or has been pushed out of frames, no
        // snapshot is cached.
        if (frame != null) {
            view.cacheBestFace(face.boxFeature, frame.buff);
        }
    }

    /**
     * The face was not recognised several times in a row: it is an unknown face and gets one
     * capture record per track.
     */
    void handleRecognizeFailure(SingleRecFace face) {
        // handled makes this run at most once per track; later failures of the same face return
        // here.
        if (face.handled) {
            return;
        }
        ARCommon.FrameData frame = getFrameData(face.frameIndex);
        // A missing frame returns before handled is set, so a later failure of the same track can
        // still record it.
        if (frame == null) {
            return;
        }
        face.handled = true;
        int faceId = face.boxFeature.face_id;
        // The name is frameIndex-faceId-millis.jpg, e.g. frame 42 and face 7 give
        // 42-7-<millis>.jpg.
        String path = ExApplication.getInstance().nextCacheDir() + "/" + face.frameIndex + "-" + faceId
            + "-" + System.currentTimeMillis() + ".jpg";
        ARUserFace userFace = new ARUserFace();
        // The unknown face uses the track id as its id and carries no name.
        userFace.id = faceId;
        userFace.imageUrl = path;
        userFace.temperature = CameraDataManager.getTemperatureText(faceId);
        RecFaceCache.addUserFace(userFace);
        // Setting userFace lets onCustomData skip later featureless boxes of this track.
        face.userFace = userFace;
        // The file is written later on the record thread, so the face-info row below already
        // points to a path that may not exist yet.
        recordQueue.offer(new FaceRecordTask(this, frame.buff, face, userFace));
        cacheBestFace(face, frame);
        ThermalData thermalData = CameraDataManager.getInstance().getTemperature(faceId);
        // With no thermal data for the track, temperature falls back to an empty string and flags
        // to "0".
        FaceInfoManager.getInstance().insertFaceInfo("" + faceId, path,
            dateFormat.format(Calendar.getInstance().getTime()),
            thermalData != null ? thermalData.getMaxTempTextWithUnit() : "",
            thermalData != null ? String.valueOf(thermalData.getFlags()) : "0", "" + face.frameIndex);
        // false marks an unrecognised face; notifyFirstRecognized passes true.
        view.onFaceStateChanged(face, false);
    }

    /**
     * Record thread: writes each queued frame to its record's image path, retrying a failed write.
     */
    private void writeRecords() {
        // Looping while the queue is not empty lets release drain the snapshots, and the retries,
        // still queued.
        while (running || !recordQueue.isEmpty()) {
            FaceRecordTask task;
            try {
                // The 100 ms timeout lets the loop see that running has turned false.
                task = recordQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, and snapshots still queued are not
                // written.
                return;
            }
            if (task == null) {
                continue;
            }
            File file = new File(task.userFace.imageUrl);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(task.frameBuffer);
                FileLogger.logDebug(TAG, "record saved: " + file + " face " + task.featureData.face_id);
            } catch (IOException e) {
                FileLogger.logErrorIfNotEmpty(TAG, "record failed (" + task.attempts + "): " + e.getMessage());
                // Missing parent directories are created after a failure, so a retry can succeed
                // when they were the cause.
                file.getParentFile().mkdirs();
                // If attempts starts at 0, the first three failures requeue the task and the
                // fourth drops it, so up to four writes are tried.
                if (++task.attempts <= MAX_ATTEMPTS) {
                    recordQueue.offer(task);
                }
            }
        }
    }
}
