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
     * Captures the current boxFeature reference, so a later reassignment of processor.boxFeature
     * does not change this task. attempts starts at 1 to count this first attempt.
     */
    FaceRecordTask(FaceRecognitionManager manager, byte[] buff, SingleRecFace processor, ARUserFace face) {
        this.manager = manager;
        frameBuffer = buff;
        faceEntry = processor;
        attempts = 1;
        userFace = face;
        featureData = processor.boxFeature;
    }
}
