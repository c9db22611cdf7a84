package cn.zendetia.artosynuvctest3.facecache;

import cn.zendetia.artosynuvctest3.model.SingleRecFace;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.model.ARUserFace;

/** Queued task that records a face image */
final class FaceRecordTask {

    final FaceRecognitionManager manager;

    /** Frame data */
    byte[] frameBuffer;
    /** SingleRecFace reference */
    SingleRecFace faceEntry;
    /** Attempt count */
    int attempts;
    /** ARUserFace reference */
    ARUserFace userFace;
    /** BoxFeatureData reference */
    ARCommon.BoxFeatureData featureData;

    /**
     * Captures the current boxFeature reference, so a later reassignment of recFace.boxFeature
     * does not change this task. attempts starts at 1 to count this first attempt.
     */
    FaceRecordTask(FaceRecognitionManager manager, byte[] frameBuffer, SingleRecFace recFace, ARUserFace userFace) {
        this.manager = manager;
        this.frameBuffer = frameBuffer;
        faceEntry = recFace;
        attempts = 1;
        this.userFace = userFace;
        featureData = recFace.boxFeature;
    }
}
