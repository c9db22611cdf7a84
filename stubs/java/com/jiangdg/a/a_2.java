/*
 * Stand-in for the thermal UVC camera library's helper singleton (com.jiangdg.a.a_2, a customised
 * camera helper not served by any registry), with only the members the app calls. The device it
 * drives is ThermalScene (same package): set the scene there.
 *
 * The camera is the USB device VID 0x1D6B / PID 0x0102 that UsbManager.getDeviceList() lists.
 * Device-listener (com.jiangdg.a.d) callbacks are posted to the main thread:
 *  - c() registers for USB attach/detach broadcasts and posts d.a() when such a device is present;
 *    an attach broadcast posts d.a(), a detach broadcast d.a(device);
 *  - c(index) connects the index-th device when USB permission is held, else asks for it (the
 *    answer broadcast connects, or posts d.c(device) when refused). Connecting opens the camera
 *    (CameraCallback.onOpen), starts the preview on the view given to a(Activity, view, listener)
 *    (onStartPreview) and posts d.b(device).
 * Bytes (OnfaceFrameListener / OnPreViewResultListener) are delivered on the calling thread, never
 * on a timer, and only while the camera previews:
 *  - a(com.serenegiant.a_2) (the app's face rectangles) answers at once with onFaces, records for
 *    those region ids;
 *  - ThermalScene.tick() delivers one frame: onFaces for the last rectangles, onVLCenterPoint when a
 *    centre is set, and a YUY2 preview frame;
 *  - a(Point) answers at once with onPoint while the camera is open.
 */
package com.jiangdg.a;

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

public class a_2 {
    private static final String TAG = "UVCCameraStandIn";
    static final int VENDOR_ID = 0x1D6B;
    static final int PRODUCT_ID = 0x0102;
    private static a_2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Control control = new Control();
    private Context context;
    private CameraViewInterface cameraView;
    private d deviceListener;
    private AbstractUVCCameraHandler.CameraCallback cameraCallback;
    private AbstractUVCCameraHandler.OnfaceFrameListener faceListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private BroadcastReceiver usbReceiver;
    private String permissionAction;
    private volatile UsbDevice openDevice;
    private volatile boolean previewing;
    private com.serenegiant.a_2 lastRects;

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    static synchronized a_2 current() {
        return instance;
    }

    /** Forgets the helper, so the next a() starts afresh (ThermalScene.reset). */
    static synchronized void drop() {
        instance = null;
    }

    /** Initialises the USB monitor for activity, previewing on cameraView, reporting to listener. */
    public void a(Activity activity, CameraViewInterface cameraView, d listener) {
        this.context = activity.getApplicationContext();
        this.cameraView = cameraView;
        this.deviceListener = listener;
        this.permissionAction = context.getPackageName() + ".UVC_CAMERA_PERMISSION";
    }

    public void a(AbstractUVCCameraHandler.CameraCallback callback) {
        this.cameraCallback = callback;
    }

    public void a(AbstractUVCCameraHandler.OnfaceFrameListener listener) {
        this.faceListener = listener;
    }

    public void a(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        this.previewListener = listener;
    }

    /** Registers for USB events; a camera already present is reported as attached. */
    public void c() {
        if (context == null || usbReceiver != null) {
            return;
        }
        usbReceiver = new UsbEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(permissionAction);
        context.registerReceiver(usbReceiver, filter);
        if (f() > 0) {
            post(() -> deviceListener.a());
        }
    }

    /** Unregisters from USB events. */
    public void d() {
        if (context != null && usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
        }
        usbReceiver = null;
    }

    /** Asks to connect the index-th camera device. */
    public void c(int index) {
        List<UsbDevice> devices = k();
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
            a(cameraView);
        }
        if (deviceListener != null) {
            deviceListener.b(device);
        }
    }

    /** Closes the camera. */
    public void b() {
        j();
        if (openDevice != null) {
            openDevice = null;
            lastRects = null;
            if (cameraCallback != null) {
                cameraCallback.onClose();
            }
        }
    }

    /** Closes the camera, stops listening to USB and forgets the listeners. */
    public void h() {
        b();
        d();
        deviceListener = null;
        cameraCallback = null;
        faceListener = null;
        previewListener = null;
        cameraView = null;
    }

    public boolean g() {
        return openDevice != null;
    }

    /** Starts the preview (the camera must be open). */
    public void a(CameraViewInterface view) {
        if (openDevice == null || previewing) {
            return;
        }
        previewing = true;
        if (cameraCallback != null) {
            cameraCallback.onStartPreview();
        }
    }

    /** Stops the preview. */
    public void j() {
        if (!previewing) {
            return;
        }
        previewing = false;
        if (cameraCallback != null) {
            cameraCallback.onStopPreview();
        }
    }

    /** The number of camera devices attached. */
    public int f() {
        return k().size();
    }

    /** The camera devices attached (VID 0x1D6B / PID 0x0102). */
    public List<UsbDevice> k() {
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
    public Control i() {
        return control;
    }

    /** Firmware version ("-" separated), empty while the camera is closed. */
    public String e() {
        return openDevice == null ? "" : ThermalScene.firmwareVersion;
    }

    /** Alarm threshold in °C. */
    public void a(float threshold) {
        if (openDevice != null) {
            synchronized (ThermalScene.class) {
                ThermalScene.alarmThreshold = threshold;
            }
        }
    }

    /** Calibration offset in °C, added to every temperature. */
    public void b(float offset) {
        if (openDevice != null) {
            synchronized (ThermalScene.class) {
                ThermalScene.calibrationOffset = offset;
            }
        }
    }

    /** Colour mode of the thermal image; 0 = done, -1 = camera closed. */
    public int a(int mode) {
        if (openDevice == null) {
            return -1;
        }
        synchronized (ThermalScene.class) {
            ThermalScene.colorMode = mode;
        }
        return 0;
    }

    /** Face-to-body temperature mode; 0 = done, -1 = camera closed. */
    public int a(boolean enabled) {
        if (openDevice == null) {
            return -1;
        }
        synchronized (ThermalScene.class) {
            ThermalScene.faceToBody = enabled;
        }
        return 0;
    }

    /** Hardware mirror of the thermal image (1 = on); the device's answer. */
    public String b(int enable) {
        if (openDevice == null) {
            return "fail";
        }
        synchronized (ThermalScene.class) {
            ThermalScene.mirror = enable == 1 ? 1 : 0;
        }
        return "ok";
    }

    /** The face rectangles to measure; answered with their records. */
    public void a(com.serenegiant.a_2 rects) {
        lastRects = rects;
        if (previewing && faceListener != null) {
            faceListener.onFaces(ThermalScene.buildFaceRecords(rects));
        }
    }

    /** Measure one point of the 256x192 grid; answered with onPoint. */
    public void a(Point point) {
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
                post(() -> deviceListener.a());
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                post(() -> deviceListener.a(device));
            } else if (permissionAction.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    post(() -> deviceListener.c(device));
                }
            }
        }
    }

    /** Vendor controls of the open device (what i() returns). */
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
}
