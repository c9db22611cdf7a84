package cn.zendetia.artosynuvctest3.facecache;

import cn.zendetia.artosynuvctest3.model.SingleRecFace;

/**
 * Interface for receiving face recognition updates.
 */
public interface FaceListener {

    /**
     * Called when a face's state changes.
     * 
     * @param face The face that changed state
     * @param recognized true when the face was recognised, false when it was given up as unknown
     */
    void onFaceStateChanged(SingleRecFace face, boolean recognized);

    /**
     * Called when a face is updated.
     * 
     * @param face The updated face
     */
    void onFaceUpdated(SingleRecFace face);
}
