package cn.zendetia.artosynuvctest3.facecache;

import cn.zendetia.aruvclib.ARCommon;

public final class LivenessState {

    final FaceRecognitionManager manager;

    /** liveness value,true:Live face,false:Forge face */
    public Boolean isLive;
    long lastTimeMs;
    int count;
    //// face box width
    int faceWidth;
    //// face pose
    ARCommon.FacePose facePose;
    boolean done;
    //// native liveness result code (1=false, 2=true, other=unknown)
    public int livenessCode;

    /**
     * isLive starts null, which recording treats as not yet live. livenessCode stays 0 until a
     * callback sets it.
     */
    LivenessState(FaceRecognitionManager manager, int width, ARCommon.FacePose pose) {
        this.manager = manager;
        isLive = null;
        faceWidth = width;
        lastTimeMs = -1;
        count = 0;
        facePose = pose;
        done = false;

    }
}
