/*
 * Stand-in for the thermal UVC camera library's helper singleton (a customised camera helper not
 * served by any registry), with only the members the app calls. The device it drives is
 * ThermalScene (same package): set the scene there.
 *
 * The camera is the USB device VID 0x1D6B / PID 0x0102 that UsbManager.getDeviceList() lists.
 * Device-listener (OnMyDevConnectListener) callbacks are posted to the main thread:
 *  - registerUSB() registers for USB attach/detach broadcasts and posts onAttachDev() when such a
 *    device is present; an attach broadcast posts onAttachDev(), a detach broadcast
 *    onDettachDev(device);
 *  - requestPermission(index) connects the index-th device when USB permission is held, else asks
 *    for it (the answer broadcast connects, or posts onConnectFailed(device) when refused).
 *    Connecting opens the camera (CameraCallback.onOpen), starts the preview on the view given to
 *    initUSBMonitor (onStartPreview) and posts onConnectDev(device).
 * Bytes (OnfaceFrameListener / OnPreViewResultListener) are delivered on the calling thread, never
 * on a timer, and only while the camera previews:
 *  - setFaceRects (the app's face rectangles) answers at once with onFaces, records for those
 *    region ids;
 *  - ThermalScene.tick() delivers one frame: onFaces for the last rectangles, onVLCenterPoint when a
 *    centre is set, and a YUY2 preview frame;
 *  - measurePoint(Point) answers at once with onPoint while the camera is open.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UVCCameraHelper {
    private static final String TAG = "UVCCameraStandIn";
    static final int VENDOR_ID = 0x1D6B;
    static final int PRODUCT_ID = 0x0102;
    private static UVCCameraHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Control control = new Control();
    private Context context;
    private CameraViewInterface cameraView;
    private OnMyDevConnectListener deviceListener;
    private AbstractUVCCameraHandler.CameraCallback cameraCallback;
    private AbstractUVCCameraHandler.OnfaceFrameListener faceListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private BroadcastReceiver usbReceiver;
    private String permissionAction;
    private volatile UsbDevice openDevice;
    private volatile boolean previewing;
    private com.serenegiant.FaceRects lastRects;

    private UVCCameraHelper() {
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    static synchronized UVCCameraHelper current() {
        return instance;
    }

    /** Forgets the helper, so the next getInstance() starts afresh (ThermalScene.reset). */
    static synchronized void drop() {
        instance = null;
    }

    /** Initialises the USB monitor for activity, previewing on cameraView, reporting to listener. */
    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        this.context = activity.getApplicationContext();
        this.cameraView = cameraView;
        this.deviceListener = listener;
        this.permissionAction = context.getPackageName() + ".UVC_CAMERA_PERMISSION";
    }

    public void setCameraCallback(AbstractUVCCameraHandler.CameraCallback callback) {
        this.cameraCallback = callback;
    }

    public void setOnFaceFrameListener(AbstractUVCCameraHandler.OnfaceFrameListener listener) {
        this.faceListener = listener;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        this.previewListener = listener;
    }

    /** Registers for USB events; a camera already present is reported as attached. */
    public void registerUSB() {
        if (context == null || usbReceiver != null) {
            return;
        }
        usbReceiver = new UsbEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(permissionAction);
        context.registerReceiver(usbReceiver, filter);
        if (getUsbDeviceCount() > 0) {
            post(() -> deviceListener.onAttachDev());
        }
    }

    /** Unregisters from USB events. */
    public void unregisterUSB() {
        if (context != null && usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
        }
        usbReceiver = null;
    }

    /** Asks to connect the index-th camera device. */
    public void requestPermission(int index) {
        List<UsbDevice> devices = getUsbDeviceList();
        if (index < 0 || index >= devices.size()) {
            return;
        }
        UsbDevice device = devices.get(index);
        UsbManager manager = usbManager();
        if (manager.hasPermission(device)) {
            mainHandler.post(() -> connect(device));
            return;
        }
        Intent intent = new Intent(permissionAction).setPackage(context.getPackageName());
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
    }

    private void connect(UsbDevice device) {
        if (openDevice != null || context == null) {
            return;
        }
        openDevice = device;
        Log.i(TAG, "camera opened: " + device.getDeviceName());
        if (cameraCallback != null) {
            cameraCallback.onOpen();
        }
        if (cameraView != null) {
            startPreview(cameraView);
        }
        if (deviceListener != null) {
            deviceListener.onConnectDev(device);
        }
    }

    /** Closes the camera. */
    public void closeCamera() {
        stopPreview();
        if (openDevice != null) {
            openDevice = null;
            lastRects = null;
            if (cameraCallback != null) {
                cameraCallback.onClose();
            }
        }
    }

    /** Closes the camera, stops listening to USB and forgets the listeners. */
    public void release() {
        closeCamera();
        unregisterUSB();
        deviceListener = null;
        cameraCallback = null;
        faceListener = null;
        previewListener = null;
        cameraView = null;
    }

    public boolean isCameraOpened() {
        return openDevice != null;
    }

    /** Starts the preview (the camera must be open). */
    public void startPreview(CameraViewInterface view) {
        // The view argument is ignored and nothing is drawn in this stub, unlike the library's
        // helper, which starts the preview on the view's surface.
        if (openDevice == null || previewing) {
            return;
        }
        previewing = true;
        if (cameraCallback != null) {
            cameraCallback.onStartPreview();
        }
    }

    /** Stops the preview. */
    public void stopPreview() {
        if (!previewing) {
            return;
        }
        previewing = false;
        if (cameraCallback != null) {
            cameraCallback.onStopPreview();
        }
    }

    /** The number of camera devices attached. */
    public int getUsbDeviceCount() {
        return getUsbDeviceList().size();
    }

    /** The camera devices attached (VID 0x1D6B / PID 0x0102). */
    public List<UsbDevice> getUsbDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        UsbManager manager = usbManager();
        if (manager == null) {
            return devices;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The device's vendor controls. */
    public Control getDeviceControl() {
        return control;
    }

    /** Firmware version ("-" separated), empty while the camera is closed. */
    public String getFirmwareVersion() {
        return openDevice == null ? "" : ThermalScene.firmwareVersion;
    }

    /** Alarm threshold in °C. */
    public void setAlarmThreshold(float threshold) {
        if (openDevice != null) {
            synchronized (ThermalScene.class) {
                ThermalScene.alarmThreshold = threshold;
            }
        }
    }

    /** Calibration offset in °C, added to every temperature. */
    public void setCalibrationOffset(float offset) {
        if (openDevice != null) {
            synchronized (ThermalScene.class) {
                ThermalScene.calibrationOffset = offset;
            }
        }
    }

    /** Colour mode of the thermal image; 0 = done, -1 = camera closed. */
    public int setColorMode(int mode) {
        if (openDevice == null) {
            return -1;
        }
        synchronized (ThermalScene.class) {
            ThermalScene.colorMode = mode;
        }
        return 0;
    }

    /** Face-to-body temperature mode; 0 = done, -1 = camera closed. */
    public int setFaceToBody(boolean enabled) {
        if (openDevice == null) {
            return -1;
        }
        synchronized (ThermalScene.class) {
            ThermalScene.faceToBody = enabled;
        }
        return 0;
    }

    /** Hardware mirror of the thermal image (1 = on); the device's answer. */
    public String setHardwareMirror(int enable) {
        if (openDevice == null) {
            return "fail";
        }
        synchronized (ThermalScene.class) {
            ThermalScene.mirror = enable == 1 ? 1 : 0;
        }
        return "ok";
    }

    /** The face rectangles to measure; answered with their records. */
    public void setFaceRects(com.serenegiant.FaceRects rects) {
        lastRects = rects;
        if (previewing && faceListener != null) {
            faceListener.onFaces(ThermalScene.buildFaceRecords(rects));
        }
    }

    /** Measure one point of the 256x192 grid; answered with onPoint. */
    public void measurePoint(Point point) {
        if (openDevice != null && faceListener != null && point != null) {
            faceListener.onPoint(ThermalScene.buildPoint(point.x, point.y));
        }
    }

    /** One frame (ThermalScene.tick). */
    void deliverFrame() {
        if (!previewing) {
            return;
        }
        if (faceListener != null) {
            faceListener.onFaces(ThermalScene.buildFaceRecords(lastRects));
            byte[] center = ThermalScene.buildCenter();
            if (center != null) {
                faceListener.onVLCenterPoint(center);
            }
        }
        if (previewListener != null) {
            previewListener.onPreviewResult(ThermalScene.buildPreviewFrame());
        }
    }

    private UsbManager usbManager() {
        return context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private void post(Runnable runnable) {
        mainHandler.post(() -> {
            if (deviceListener != null) {
                runnable.run();
            }
        });
    }

    private static boolean isCamera(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID;
    }

    /** USB attach/detach and the permission answer. */
    private final class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (!isCamera(device)) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                post(() -> deviceListener.onAttachDev());
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                post(() -> deviceListener.onDettachDev(device));
            } else if (permissionAction.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    post(() -> deviceListener.onConnectFailed(device));
                }
            }
        }
    }

    /** Vendor controls of the open device (what getDeviceControl() returns). */
    public final class Control {
        /** The hottest temperature in view, in °C with one decimal; null unless device is open. */
        public String getTep(UsbDevice device) {
            if (!isOpen(device)) {
                return null;
            }
            byte[] point = ThermalScene.buildHottestPoint();
            int raw = (short) ((point[0] & 0xFF) | (point[1] << 8));
            return String.format(Locale.US, "%.1f", raw / 10.0);
        }

        /** The raw 6-byte point record of the hottest point, as hex; null unless device is open. */
        public Object getTep2(UsbDevice device) {
            if (!isOpen(device)) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : ThermalScene.buildHottestPoint()) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        }

        /** Sets the device's control mode (0 or 1). */
        public void setControlDevice(UsbDevice device, int mode) {
            if (isOpen(device)) {
                synchronized (ThermalScene.class) {
                    ThermalScene.controlMode = mode;
                }
            }
        }

        private boolean isOpen(UsbDevice device) {
            return device != null && openDevice != null
                    && device.getDeviceName().equals(openDevice.getDeviceName());
        }
    }

    public interface OnMyDevConnectListener {
        /** A camera device is attached (also for one already present when registerUSB() registers). */
        void onAttachDev();

        /** The device was detached. */
        void onDettachDev(UsbDevice device);

        /** The device is connected: the camera is open and previewing. */
        void onConnectDev(UsbDevice device);

        /** Connecting failed (e.g. USB permission refused). */
        void onConnectFailed(UsbDevice device);
    }
}
