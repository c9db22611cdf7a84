/*
 * Turns each camera feature callback into updates of the per-track recognition state. Every
 * message first lowers the manager's pending count, then picks one face box and drops it unless
 * the camera reports valid, non-zero temperature for that track. The SingleRecFace cached in
 * RecFaceCache under the track's face_id is created or refreshed, including its liveness state. A
 * box without a feature is recorded as an image through a FaceRecordTask queued on the manager. A
 * box with a feature is matched against the registered faces according to faceMatchMode, and the
 * result goes back to the manager through notifyFaceUpdate, cacheBestFace, notifyFirstRecognized
 * and handleRecognizeFailure.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.os.Handler;
import android.os.Message;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.camerainfo.ThermalData;
import cn.zendetia.artosynuvctest3.model.SingleRecFace;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.test.log.FileLogger;

import java.util.Calendar;

/**
 * Internal Handler.Callback implementation for FaceRecognitionManager.
 * Processes face feature callbacks from camera and handles face matching/recording.
 */
final class FaceMessageHandler implements Handler.Callback {

    final FaceRecognitionManager manager;

    FaceMessageHandler(FaceRecognitionManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean handleMessage(Message message) {

        // Decrement pending count
        synchronized (manager.lock) {
            // Done before any early return, so the count drops for every delivered message,
            // including those skipped below.
            manager.pendingCount--;
        }

        // Parse callback data
        ARCommon.CustomData callbackData = (ARCommon.CustomData) message.obj;

        // An out-of-range boxIndex falls back to the first box, e.g. 3 boxes with boxIndex 5 gives
        // box 0, so the list needs at least one box.
        int detectedFaceCount = callbackData.boxFeatureDataList.size();
        FileLogger.logDebug(FaceRecognitionManager.TAG, "-------CameraDateManager------featureFaceCallBack-" +
                detectedFaceCount + "<=====>" + callbackData.boxIndex);

        // Get the specific face using boxIndex (or 0 if invalid)
        ARCommon.BoxFeatureData targetFace = callbackData.boxFeatureDataList
                .get(callbackData.boxIndex < detectedFaceCount ? callbackData.boxIndex : 0);

        FileLogger.logDebug(FaceRecognitionManager.TAG, String.format("get face with feature or liveness, faceid:%d", targetFace.face_id));

        // Debug info
        if (AppConfig.getInstance().debugEnabled) {
            String debugInfo = "face data(feature),id:" + targetFace.face_id + " live:" + targetFace.liveness;
            // The debug text is posted to the manager's handler as message 3.
            manager.handler.obtainMessage(3, debugInfo).sendToTarget();
        }

        // Get or create SingleRecFace
        SingleRecFace recFace = RecFaceCache.getRecFace(targetFace.face_id);
        // Temperature is looked up by track id, and a face without usable temperature returns here
        // before any cache entry is created or changed.
        ThermalData singleTempData = CameraDataManager.getInstance().getTemperature(targetFace.face_id);
        // Skip faces without valid, non-zero temperature data
        if (singleTempData == null || singleTempData.getValid() == 0 || singleTempData.getMaxTemp() == 0) {
            return true;
        }
        FileLogger.logDebug(FaceRecognitionManager.TAG, "CameraDateManager: --->" + singleTempData.toString());
        //// 1. create new SingleRecFace
        if (recFace == null) {
            FileLogger.logDebug(FaceRecognitionManager.TAG, "-------CameraDateManager------featureFaceCallBack----singleRecFace-aa-" + targetFace.face_id);
            recFace = new SingleRecFace();
            // Keyed by face_id, so later callbacks for the same track reuse its recognized flag,
            // fail count and liveness state.
            RecFaceCache.putRecFace(targetFace.face_id, recFace);
        }

        //// 2. init Box Feature
        recFace.boxFeature = targetFace;
        recFace.originalWidth = callbackData.width;
        recFace.originalHeight = callbackData.height;
        recFace.frameIndex = callbackData.index;
        if (AppConfig.getInstance().isUvcLiveness) {
            if (targetFace.bHasLiveness) {
                // Created once per track from the box width and pose of the first callback that
                // carries liveness; later callbacks only update the code and isLive.
                if (recFace.livenessState == null) {
                    recFace.livenessState = new LivenessState(manager
                            , recFace.boxFeature.boxRect.width()
                            , recFace.boxFeature.facePose);
                }
                // Update liveness result from camera callback
                recFace.livenessState.livenessCode = targetFace.liveness;
                // Convert liveness code to boolean
                if (targetFace.liveness == 1) {
                    // Code 1 means not live, 2 means live, and any other code leaves isLive null
                    // (unknown).
                    recFace.livenessState.isLive = false;
                } else if (targetFace.liveness == 2) {
                    recFace.livenessState.isLive = true;
                } else {
                    recFace.livenessState.isLive = null;
                }
            }
        }

        if (!targetFace.bHasFeature) {
            // No feature: record the face image
            FileLogger.logDebug(FaceRecognitionManager.TAG, "handleMessage: -------CameraDateManager------featureFaceCallBack-----record-----0----");
            ARCommon.FrameData frame = manager.getFrameData(callbackData.index);
            // Set before the frame check, so the track counts as recognized even when no frame is
            // found and nothing is recorded.
            recFace.recognized = true;
            if (frame == null) {
                return true;
            }
            // The file name joins frame index, track id and the current time, e.g. frame 12 and
            // track 7 give ".../12-7-<millis>.jpg".
            String path = ExApplication.getInstance().nextCacheDir() + "/" + callbackData.index + "-" + targetFace.face_id + "-" + System.currentTimeMillis() + ".jpg";
            // Create user face
            ARUserFace userFace = new ARUserFace();
            userFace.id = targetFace.face_id;
            userFace.imageUrl = path;
            // get temperature
            userFace.temperature = CameraDataManager.getTemperatureText((int)userFace.id);
            RecFaceCache.addUserFace(userFace);
            recFace.userFace = userFace;
            FaceRecordTask faceRecordTask = new FaceRecordTask(manager
                    , frame.buff, recFace, recFace.userFace);
            // The task captures the current boxFeature, so later callbacks that replace it don't
            // change what this task records.
            manager.recordQueue.offer(faceRecordTask);
            manager.notifyFaceUpdate(recFace);
            manager.cacheBestFace(recFace, frame);
            FileLogger.logDebug(FaceRecognitionManager.TAG, "-------CameraDateManager------featureFaceCallBack-----record------3---");

            // Record face info with time and temperature
            String time = manager.dateFormat.format(Calendar.getInstance().getTime());
            // A second temperature lookup for the stored record; without data the temperature text
            // is empty and the flags are "0".
            ThermalData thermalData = CameraDataManager.getInstance().getTemperature((int) userFace.id);
            FaceInfoManager.getInstance().insertFaceInfo(""+userFace.id, path, time
                    , thermalData != null ? thermalData.getMaxTempTextWithUnit() : ""
                    , thermalData != null ? String.valueOf(thermalData.getFlags())  : "0"
                    , ""+callbackData.index);
            return true;
        }
        //// 3. Determine matching need based on match mode
        boolean needMatch;
        // Mode 0 matches on every callback, mode 1 only until the track is recognized, and any
        // other mode never matches and marks the track recognized.
        if (AppConfig.getInstance().faceMatchMode == 0) {
            // Always match
            needMatch = true;
        } else if (AppConfig.getInstance().faceMatchMode == 1) {
            // Match only if not recognized yet
            needMatch = !recFace.recognized;
        } else {
            // No match for other modes
            needMatch = false;
        }
        //// 4. get frame data
        ARCommon.FrameData frame = manager.getFrameData(callbackData.index);
        // The frame is fetched before matching and may be null; it goes to cacheBestFace either
        // way.
        if (needMatch) {
            //// 5. match
            ARUserFace matchedFace = FaceRecognitionManager.matchFace(targetFace.feature);
            if (matchedFace != null) {
                if (AppConfig.getInstance().debugEnabled) {
                    String debugInfo = "ident ok,id:" + targetFace.face_id +
                            " name:" + matchedFace.name + matchedFace.iSimilarity;
                    manager.handler.obtainMessage(3, debugInfo).sendToTarget();
                }
                // Match successful
                matchedFace.bUpdate = true;
                // The strip finds a tile's reading by track id; the copy carries it
                matchedFace.id = targetFace.face_id;
                // targetFace is the same object as recFace.boxFeature, so the name and similarity
                // also show on the cached entry.
                targetFace.match_cosdis_max = matchedFace.iSimilarity;
                targetFace.name = matchedFace.name;
                // Update SingleRecFace
                recFace.recognized = true;
                recFace.recognizeFailCount = 0;
                recFace.userFace = matchedFace;
                // With UVC liveness the match is added to RecFaceCache only when isLive is true;
                // without it, only when liveDetect is off. With liveDetect on and UVC liveness
                // off, the track is marked recognized but nothing is added or announced.
                if (AppConfig.getInstance().isUvcLiveness) {
                    // Only record the face once it is confirmed live
                    if (recFace.livenessState != null && recFace.livenessState.isLive != null && recFace.livenessState.isLive) {
                        RecFaceCache.addUserFace(matchedFace);
                        // The first flag limits the first-recognized notice to one per track.
                        if (recFace.first) {
                            // Notify first recognized
                            manager.notifyFirstRecognized(recFace);
                            recFace.first = false;
                        }
                    } else {
                        // Not yet confirmed live: match mode 1 matches again on a later callback
                        recFace.recognized = false;
                    }
                } else {
                    // Without UVC liveness, record unless live detection is enabled
                    if (!AppConfig.getInstance().liveDetect) {
                        RecFaceCache.addUserFace(matchedFace);
                        if (recFace.first) {
                            // Notify first recognized
                            manager.notifyFirstRecognized(recFace);
                            recFace.first = false;
                        }
                    }
                }
            } else {
                // Match failed
                recFace.recognized = false;
                recFace.recognizeFailCount++;
                // The failure goes to the manager only once isRecognizeFailed reports it for the
                // raised count.
                if (recFace.isRecognizeFailed()) {
                    manager.handleRecognizeFailure(recFace);
                }
            }
        } else {
            // Matching skipped, treat as recognized
            recFace.recognized = true;
            // A skipped match also resets the fail count, so failures only build up while matching
            // runs.
            recFace.recognizeFailCount = 0;
        }
        // Notify UI to update
        manager.notifyFaceUpdate(recFace);
        // Seed the best-face snapshot
        manager.cacheBestFace(recFace, frame);
        // Every message is reported handled, including the ones returned early above.
        return true;
    }
}
