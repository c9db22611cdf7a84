/*
 * Wraps one HidDeviceManager in a singleton that is created on first use, and routes its status
 * events. init must run before any other instance method, because they all call through manager.
 * The manager reports to onStatusChange, which first handles open, device-info and config replies
 * itself and then passes every event to the single registered StatusCallback. The face-detect
 * callback is one-shot: it sees the acknowledgement and is dropped at the first reply that is not
 * "config ok".
 */
package cn.zendetia.aruvclib;

import android.content.Context;

import cn.zendetia.artranslib.DeviceEvent;
import cn.zendetia.artranslib.HidDeviceManager;
import cn.zendetia.artranslib.StatusListener;
import com.test.log.FileLogger;

/**
 * The one HID channel of the app: a singleton over one HidDeviceManager. It forwards every status
 * change to the screen that registered last, keeps the device info (HID_GIFO_RET) and hands the
 * replies to a face-detect request to the face-detect callback.
 */
public class ARHidTransfer implements StatusListener {
    static final String TAG = "ARHidTransfer";

    /**
     * Receives the device events; same shape as StatusListener.
     */
    public interface StatusCallback extends StatusListener {
    }

    /**
     * Receives the HID_CONF_RET texts that answer one face-detect request (config 144): the
     * "config ok"/"config error-N" acknowledgement and the detection JSON.
     */
    public interface FaceDetectCallback {
        void onDetectFace(String json);
    }

    /**
     * Created by the first instance() call. Because that method is synchronized, two threads
     * cannot create two instances.
     */
    private static ARHidTransfer sInstance;

    /**
     * The ';'-separated device info of the last HID_GIFO_RET; empty until the device answered.
     */
    public String sUVCDeviceInfo = "";

    private HidDeviceManager manager;
    /**
     * Both callbacks are plain fields. onStatusChange copies each into a local before calling it,
     * so a concurrent clear after the check cannot turn the call into a null call.
     */
    private StatusCallback callback;
    private FaceDetectCallback faceDetectCallback;

    public static synchronized ARHidTransfer instance() {
        if (sInstance == null) {
            sInstance = new ARHidTransfer();
        }
        return sInstance;
    }

    /**
     * Makes a new device manager on the application context; an earlier one is closed first.
     */
    public synchronized void init(Context context) {
        if (manager != null) {
            // A second init closes the previous manager before replacing it. The stored device
            // info is reset to empty until the new device answers.
            manager.close();
        }
        sUVCDeviceInfo = "";
        // Taking the application context keeps the manager from holding a reference to the
        // caller's activity.
        manager = new HidDeviceManager(context.getApplicationContext());
        manager.setListener(this);
    }

    public void register() {
        // Like every method that uses manager, this throws NullPointerException if init has not
        // run yet.
        manager.register();
    }

    public void unregister() {
        manager.unregister();
    }

    /**
     * One callback at a time: the screen in front replaces the one before it.
     */
    public void addCallback(StatusCallback statusCallback) {
        callback = statusCallback;
    }

    public void removeCallback() {
        callback = null;
    }

    /**
     * Set just before a face-detect request is sent; it gets the replies to that request only.
     */
    public void setFaceDetectCallback(FaceDetectCallback detectCallback) {
        faceDetectCallback = detectCallback;
    }

    /**
     * @return 1 opened, 0 permission asked, -2 no device, -1 open failed
     */
    public int Open() {
        return manager.openDevice();
    }

    public void Close() {
        manager.close();
    }

    /**
     * Sends a command line to the device (cmd 3); the output comes back as HID_UCMD_RET.
     */
    public boolean SendUCmd(String cmd) {
        return manager.sendStringCommand(cmd);
    }

    /**
     * Gets (content null) or sets config cmdId (cmd 10); replies come back as HID_CONF_RET.
     */
    public boolean sendArstackConfig(int cmdId, byte[] content) {
        return manager.sendConfig(cmdId, content);
    }

    public boolean getRotationMode() {
        return manager.getRotation();
    }

    public boolean setRotationMode(int mode) {
        return manager.setRotation(mode);
    }

    /**
     * Heartbeat on: int 1 (cmd 9); the device then answers with beats (HID_HERT_RET).
     */
    public boolean startHeart() {
        return manager.sendInt(1);
    }

    /**
     * Heartbeat off: int 0 (cmd 9).
     */
    public boolean stopHeart() {
        return manager.sendInt(0);
    }

    /**
     * Restarts the camera with the "reboot" command line (cmd 3).
     */
    public boolean rebootUVC() {
        return manager.sendStringCommand("reboot");
    }

    /**
     * Asks the device to get ready for a firmware (cmd 0); it answers "prepare:0".
     */
    public void sendOtaPrepareCmd() {
        manager.sendInit();
    }

    /**
     * Uploads a firmware file, named relative to the external storage directory.
     */
    public void TransFirmware(String fileName) {
        manager.sendFirmware(fileName);
    }

    /**
     * Uploads any other file (ROI etc.), named relative to the external storage directory.
     */
    public void TransFile(String fileName) {
        manager.sendFile(fileName);
    }

    @Override
    public void onStatusChange(DeviceEvent event, String msg, int value) {
        // Only the exact message "Open usb success" triggers the info request; other open statuses
        // just pass on to the callback.
        if (event == DeviceEvent.HID_OPEN_STATUS && "Open usb success".equals(msg)) {
            // The device info is asked for on every open.
            manager.requestDeviceInfo();
        } else if (event == DeviceEvent.HID_GIFO_RET) {
            FileLogger.logInfo(TAG, "device info: " + msg);
            // The whole string is replaced, so it always holds the latest reply.
            sUVCDeviceInfo = msg;
        } else if (event == DeviceEvent.HID_CONF_RET && faceDetectCallback != null) {
            FaceDetectCallback detectCallback = faceDetectCallback;
            // A detect request is answered by "config ok" and then the detection; that reply, or
            // an error, ends it, so later config replies are not taken for detections.
            if (!"config ok".equals(msg)) {
                // "config ok" keeps the callback for the next reply, while "config error-3" or the
                // JSON clears it. Clearing happens before the call, so a callback that sets a new
                // detect callback is not undone.
                faceDetectCallback = null;
            }
            detectCallback.onDetectFace(msg);
        }
        // Every event, including the ones handled above, still reaches the screen's callback.
        StatusCallback statusCallback = callback;
        if (statusCallback != null) {
            statusCallback.onStatusChange(event, msg, value);
        }
    }
}
