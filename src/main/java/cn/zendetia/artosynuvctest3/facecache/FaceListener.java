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
     * @param changed whether the state changed
     */
    void onFaceStateChanged(SingleRecFace face, boolean changed);

    /**
     * Called when a face is updated.
     * 
     * @param face The updated face
     */
    void onFaceUpdated(SingleRecFace face);
}
