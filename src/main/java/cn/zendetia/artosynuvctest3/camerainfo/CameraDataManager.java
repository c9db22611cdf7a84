/*
 * Acts as the single shared hub between face-detection data and the thermal camera. Raw thermal
 * frames enter through enqueueFrame and go to a FrameDecoder, whose decode thread parses them and
 * feeds each face reading back through submitTemperature into a TemperatureTracker. getTemperature
 * and getRawTemperature read from that tracker. Face boxes arriving through setCustomData are
 * passed to the mask view for drawing and are also packed into FaceRects for the USB camera
 * helper. init must run first, because getTemperatureOffset reads preferences through the stored
 * Context.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import cn.zendetia.artosynuvctest3.util.DisplayUtil;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.artosynuvctest3.view.FrameListener;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARUtil;
import com.test.log.FileLogger;

public class CameraDataManager {
    static final String TAG = "CameraDataManager";

    /**
     * Creates the instance on the first call. Every later call, including those from
     * DecodeCallback and TemperatureTracker, gets that same object.
     */
    public static CameraDataManager getInstance() {
        if (instance == null) {
            instance = new CameraDataManager();
        }

        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so any message it handles runs on the UI
        // thread.
        handler = new TemperatureHandler(this, Looper.getMainLooper());
    }

    /**
     * Replaces the tracker and decoder, discarding all cached temperatures. Each new FrameDecoder
     * starts its own decode thread, so the old one's thread is ended.
     */
    public final void reset() {
        tracker = new TemperatureTracker();
        decoder.decodeThread.quitSafely();
        decoder = new FrameDecoder();
    }

    public final float getTemperatureOffset() {
        // This call binds SharedPrefs to the stored Context before the static read, so init must
        // already have set the Context.
        SharedPrefs.getInstance(context);
        // Returns the value saved under "key_jzz", or 0 when nothing is saved.
        return SharedPrefs.getFloat("key_jzz", 0F);
    }

    public final void submitTemperature(ThermalData data) {
        tracker.addTemperature(data);
    }

    public final ThermalData getTemperature(int faceId) {
        return tracker.getTemperature(faceId);
    }

    public final ThermalData getRawTemperature(int faceId) {
        return tracker.getRawTemperature(faceId);
    }

    public final void enqueueFrame(byte[] data) {
        // frameQueue holds at most two frames, and offer drops this one when the queue is full. A
        // decode message is still sent either way, and its handler polls whatever is queued.
        decoder.frameQueue.offer(data);
        decoder.decodeHandler.obtainMessage(0).sendToTarget();
    }

    public final ARCommon.CustomData getCustomData() {
        return customData;
    }

    /**
     * A null value clears the mask overlay but leaves the face rects last sent to the camera
     * unchanged.
     */
    public final void setCustomData(ARCommon.CustomData customData) {
        this.customData = customData;
        if (maskView!=null) {
            maskView.setCustomData(customData);
        }
        // Each frame's face boxes go to the thermal camera, which measures those regions.
        if (customData != null) {
            convertAndSetFaceRects(customData);
        }
    }

    /**
     * When no mask view is set, the data is ignored, so points that arrive before setMaskView are
     * lost.
     */
    public final void dispatchPointData(byte[] data) {
        if (maskView != null) {
            ARCommon.CustomPointData pointData = new ARCommon.CustomPointData();
            // Bytes 0-1 hold a raw temperature, converted by DisplayUtil and formatted to one
            // decimal. Then y comes at byte 2 and x at byte 4, so y precedes x in grid units that
            // showPoint later scales.
            pointData.temperature = String.format("%.1f", DisplayUtil.convertTemperature(ARUtil.bytes2short(data, 0)));
            Point point = new Point();
            point.y = ARUtil.bytes2short(data, 2);
            point.x = ARUtil.bytes2short(data, 4);
            pointData.point = point;
            maskView.showPoint(pointData);
        }
    }

    public final void setMaskView(CameraMaskView maskView) {
        this.maskView = maskView;
    }

    /**
     * Packs each box into 22 chars, which are 16-bit units. The slots hold face id, left, top,
     * right, bottom and a zero, then yaw, pitch and roll, each split into low and high halves.
     * Slots 12-21 keep Java's default zero.
     */
    public final void convertAndSetFaceRects(ARCommon.CustomData customData) {
        com.serenegiant.FaceRects faceRects = new com.serenegiant.FaceRects();
        int boxCount = customData.boxFeatureDataList.size();
        // For example, 3 boxes give 66 chars, and setLength receives 132. An empty list gives a
        // zero-length array, which is still sent.
        int totalShorts = boxCount * 22;
        char[] data = new char[totalShorts];
        for (int n = 0; n < boxCount; n++) {
            ARCommon.BoxFeatureData boxFeature = customData.boxFeatureDataList.get(n);
            int faceID = boxFeature.face_id;
            Rect rect = boxFeature.boxRect;
            ARCommon.FacePose facePose = boxFeature.facePose;
            int offset = 22 * n;
            // The char casts keep only the low 16 bits, so a negative coordinate wraps: -1 becomes
            // 0xFFFF.
            data[offset + 0] = (char) faceID;
            data[offset + 1] = (char) rect.left;
            data[offset + 2] = (char) rect.top;
            data[offset + 3] = (char) rect.right;
            data[offset + 4] = (char) rect.bottom;
            data[offset + 5] = (char) 0;
            // The low half is stored first: a yaw of 0x00010002 becomes 0x0002 followed by 0x0001.
            data[offset + 6] = (char) (facePose.yaw & 0xFFFF);
            data[offset + 7] = (char) ((facePose.yaw >> 16) & 0xFFFF);
            data[offset + 8] = (char) (facePose.pitch & 0xFFFF);
            data[offset + 9] = (char) ((facePose.pitch >> 16) & 0xFFFF);
            data[offset + 10] = (char) (facePose.roll & 0xFFFF);
            data[offset + 11] = (char) ((facePose.roll >> 16) & 0xFFFF);
            FileLogger.logDebug(TAG, "----CameraDataManger--------convertARCostomData-1" + rect.toString());
        }
        faceRects.setData(data);
        // The length is in bytes, two per char.
        faceRects.setLength(data.length * 2);
        frameWidth = customData.width;
        frameHeight = customData.height;
        FileLogger.logDebug(TAG, "------CameraDataManager----setFaceRects----data---" + faceRects.getLength() + " rects:" + faceRects.toString() + "||w:" + customData.width + "||h:" + customData.height);
        com.jiangdg.usbcamera.UVCCameraHelper.getInstance().setFaceRects(faceRects);
    }
    private TemperatureTracker tracker = new TemperatureTracker();
    private FrameDecoder decoder = new FrameDecoder();
    private Context context;
    public static CameraDataManager instance;
    private CameraMaskView maskView;
    /**
     * DecodeCallback and TemperatureTracker read these static listeners directly, from the decode
     * thread when reached through enqueueFrame.
     */
    static TemperatureListener temperatureListener;
    static FrameListener frameListener;
    private ARCommon.CustomData customData;
    private int frameWidth;
    private int frameHeight;
    private static Handler handler;

    public static void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public static void setTemperatureListener(TemperatureListener listener) {
        temperatureListener = listener;
    }

    /**
     * Returns "" when the track has no raw reading or its maximum is below 0 °C. Otherwise it
     * returns the reading's max temperature text.
     */
    public static String getTemperatureText(int trackId) {
        ThermalData tempData = CameraDataManager.getInstance().getRawTemperature(trackId);
        if (tempData != null) {
            if (tempData.getMaxTempCelsius() < 0.0) {
                return "";
            } else {
                return tempData.getMaxTempText();
            }
        } else {
            return "";
        }
    }
}
