package cn.zendetia.artosynuvctest3.camerainfo;

import android.os.Handler;
import android.os.Message;

import com.test.log.FileLogger;

import java.util.concurrent.TimeUnit;

/**
 * Runs on the decode thread for each message: it takes one queued raw frame, parses it and raises
 * each face's maximum to the cached one. It then publishes the frame to decodedQueue and
 * frameListener, and finally submits the faces to the tracker.
 */
final class DecodeCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message message) {
        try {
            // Waits up to 10 ms. If nothing is queued, poll gives null, the parse throws, and the
            // catch ends the message.
            byte[] frame = decoder.frameQueue.poll(10L, TimeUnit.MILLISECONDS);
            FileLogger.logDebug("CameraDataManager", "Response data hw--yuanshi------>");
            FrameData frameData = new FrameData(frame, 0);
            if (frameData.faces != null && frameData.faceCount > 0) {
                // This loop covers all 15 parsed records, not only the first faceCount.
                for (ThermalData data : frameData.faces) {
                    ThermalData cached = CameraDataManager.getInstance().getTemperature(data.visibleRegion.regionId);
                    if (cached != null) {
                        data.maxTemp = Math.max(cached.maxTemp, data.maxTemp);
                    }
                }
            }
            FileLogger.logDebug(CameraDataManager.TAG, "------CameraDataManager----decodeFace------1-" + frameData.toString());
            FileLogger.logDebug("CameraDataManager", "Response data hw--jiexie------>");
            // decodedQueue holds two frames, and offer drops this one when the queue is full.
            decoder.decodedQueue.offer(frameData);
            if (CameraDataManager.frameListener != null) {
                CameraDataManager.frameListener.onFrameDecoded(frameData);
            }
            // Only the first faceCount records go to the tracker.
            for (int i = 0; i < frameData.faceCount; ++i) {
                ThermalData face = frameData.faces.get(i);
                CameraDataManager.getInstance().submitTemperature(face);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The handler returns true in every case, so failures are treated as handled.
        return true;
    }

    DecodeCallback(FrameDecoder decoder) {
        this.decoder = decoder;
    }
    final FrameDecoder decoder;
}
