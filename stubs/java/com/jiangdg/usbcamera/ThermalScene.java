/*
 * Stand-in, not part of any library: the thermal camera DEVICE behind the stand-in helper
 * UVCCameraHelper (see there for when bytes are delivered). It holds
 *  - the scene a run or test sets: a background temperature and faces, each with a region id (the
 *    face id the app tracks), a box in the 256x192 infrared grid and a raw temperature;
 *  - what the app sent the camera: alarm threshold, calibration offset, colour mode,
 *    face-to-body mode, mirror and control mode;
 * and builds the bytes the camera sends, in these layouts, all integers
 * little-endian, temperatures in tenths of a degree Celsius (365 = 36.5 °C):
 *  - face records (onFaces): 1504 bytes, [0] face count (<=15), [2] 0, then 100-byte records;
 *  - a point (onPoint): 6 bytes, raw temperature, y, x;
 *  - the visible-light centre (onVLCenterPoint): 4 bytes, x, y;
 *  - a preview frame: YUY2 256x384, rows 0..191 the thermal image, rows 192..383 the raw
 *    temperature of each pixel (2 bytes a pixel).
 * The calibration offset is added to every temperature; a face at or above the alarm threshold
 * gets flag 1; with mirror on, x runs right to left in everything sent.
 */
package com.jiangdg.usbcamera;

import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ThermalScene {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 192;
    /** The camera reports at most this many faces per record. */
    public static final int MAX_FACES = 15;

    static int backgroundRaw = 250;
    static final Map<Integer, Face> faces = new LinkedHashMap<>();
    static int centerX = -1;
    static int centerY = -1;
    static String firmwareVersion = "TC256-IR-1.0.3";

    static float alarmThreshold = Float.NaN;
    static float calibrationOffset;
    static int colorMode = -1;
    static Boolean faceToBody;
    static int mirror = -1;
    static int controlMode = -1;

    private ThermalScene() {
    }

    static final class Face {
        final int regionId;
        final Rect irBox;
        final int raw;

        Face(int regionId, Rect irBox, int raw) {
            this.regionId = regionId;
            this.irBox = new Rect(irBox);
            this.raw = raw;
        }
    }

    /** Empty scene (background 25.0 °C), device settings unset, camera helper dropped. */
    public static synchronized void reset() {
        faces.clear();
        backgroundRaw = 250;
        centerX = -1;
        centerY = -1;
        alarmThreshold = Float.NaN;
        calibrationOffset = 0;
        colorMode = -1;
        faceToBody = null;
        mirror = -1;
        controlMode = -1;
        UVCCameraHelper.drop();
    }

    public static synchronized void setBackground(int raw) {
        backgroundRaw = raw;
    }

    /** A face the camera sees: irBox in the 256x192 sensor grid, raw in tenths of °C. */
    public static synchronized void putFace(int regionId, Rect irBox, int raw) {
        faces.put(regionId, new Face(regionId, irBox, raw));
    }

    public static synchronized void removeFace(int regionId) {
        faces.remove(regionId);
    }

    /** Where the visible camera's centre lies; sent with every frame once set. */
    public static synchronized void setVisibleCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /** One frame from the camera, if it is previewing (see UVCCameraHelper). */
    public static void tick() {
        UVCCameraHelper helper = UVCCameraHelper.current();
        if (helper != null) {
            helper.deliverFrame();
        }
    }

    public static synchronized float alarmThreshold() {
        return alarmThreshold;
    }

    public static synchronized float calibrationOffset() {
        return calibrationOffset;
    }

    public static synchronized int colorMode() {
        return colorMode;
    }

    public static synchronized Boolean faceToBody() {
        return faceToBody;
    }

    public static synchronized int mirror() {
        return mirror;
    }

    public static synchronized int controlMode() {
        return controlMode;
    }

    // ---- the device's own work -------------------------------------------------------------

    private static int offsetRaw() {
        return Math.round(calibrationOffset * 10);
    }

    /** Sensor temperature at (x, y): the hottest face covering it, else the background. */
    private static int sensorRawAt(int x, int y) {
        int raw = backgroundRaw;
        for (Face face : faces.values()) {
            if (face.irBox.contains(x, y) && face.raw > raw) {
                raw = face.raw;
            }
        }
        return raw + offsetRaw();
    }

    /** Temperature at output (display) column x, row y. */
    static synchronized int rawAt(int x, int y) {
        return sensorRawAt(mirror == 1 ? WIDTH - 1 - x : x, y);
    }

    private static int outX(int x) {
        return mirror == 1 ? WIDTH - 1 - x : x;
    }

    private static boolean alarm(int raw) {
        return !Float.isNaN(alarmThreshold) && raw >= Math.round(alarmThreshold * 10);
    }

    /**
     * Records for the faces the app asked about (com.serenegiant.FaceRects rectangles) that the camera
     * sees; others are left out.
     */
    static synchronized byte[] buildFaceRecords(com.serenegiant.FaceRects rects) {
        byte[] out = new byte[4 + 100 * MAX_FACES];
        int count = 0;
        for (int n = 0; rects != null && n < rects.count() && count < MAX_FACES; n++) {
            int[] rect = rects.rect(n);
            Face face = faces.get(rect[0]);
            if (face == null) {
                continue;
            }
            int pos = 4 + 100 * count;
            putShort(out, pos, 1);
            putRegion(out, pos + 4, rect[0], rect[1], rect[2], rect[3], rect[4]);
            Rect box = new Rect(face.irBox);
            box.intersect(0, 0, WIDTH, HEIGHT);
            int x0 = mirror == 1 ? WIDTH - box.right : box.left;
            int x1 = mirror == 1 ? WIDTH - box.left : box.right;
            putRegion(out, pos + 48, rect[0], x0, box.top, x1, box.bottom);
            int maxRaw = Integer.MIN_VALUE;
            int maxRow = 0;
            int maxCol = 0;
            for (int y = box.top; y < box.bottom; y++) {
                for (int x = box.left; x < box.right; x++) {
                    int raw = sensorRawAt(x, y);
                    if (raw > maxRaw) {
                        maxRaw = raw;
                        maxRow = y;
                        maxCol = outX(x);
                    }
                }
            }
            if (maxRaw == Integer.MIN_VALUE) {
                maxRaw = 0;
            }
            putShort(out, pos + 92, maxRaw);
            putShort(out, pos + 94, maxRow);
            putShort(out, pos + 96, maxCol);
            putShort(out, pos + 98, alarm(maxRaw) ? 1 : 0);
            count++;
        }
        putShort(out, 0, count);
        return out;
    }

    /** The temperature at output point (x, y): raw, y, x. */
    static synchronized byte[] buildPoint(int x, int y) {
        int cx = Math.max(0, Math.min(WIDTH - 1, x));
        int cy = Math.max(0, Math.min(HEIGHT - 1, y));
        byte[] out = new byte[6];
        putShort(out, 0, rawAt(cx, cy));
        putShort(out, 2, y);
        putShort(out, 4, x);
        return out;
    }

    /** The hottest output point of the whole image, as buildPoint. */
    static synchronized byte[] buildHottestPoint() {
        int bestX = 0;
        int bestY = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (rawAt(x, y) > rawAt(bestX, bestY)) {
                    bestX = x;
                    bestY = y;
                }
            }
        }
        return buildPoint(bestX, bestY);
    }

    /** The visible-light centre, or null while none is set. */
    static synchronized byte[] buildCenter() {
        if (centerX < 0 || centerY < 0) {
            return null;
        }
        byte[] out = new byte[4];
        putShort(out, 0, centerX);
        putShort(out, 2, centerY);
        return out;
    }

    /**
     * YUY2 256x384: the top half is the image (colour mode 0 white-hot grey, 1 black-hot grey,
     * other values tinted warm), the bottom half the raw temperatures.
     */
    static synchronized byte[] buildPreviewFrame() {
        byte[] out = new byte[WIDTH * HEIGHT * 2 * 2];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int[] raws = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int raw = rawAt(x, y);
                raws[y * WIDTH + x] = raw;
                min = Math.min(min, raw);
                max = Math.max(max, raw);
                putShort(out, (HEIGHT + y) * WIDTH * 2 + x * 2, raw);
            }
        }
        int span = Math.max(1, max - min);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x += 2) {
                int pos = y * WIDTH * 2 + x * 2;
                int y0 = 16 + (raws[y * WIDTH + x] - min) * 219 / span;
                int y1 = 16 + (raws[y * WIDTH + x + 1] - min) * 219 / span;
                if (colorMode == 1) {
                    y0 = 251 - y0;
                    y1 = 251 - y1;
                }
                int tint = (colorMode == 0 || colorMode == 1) ? 0 : ((y0 + y1) / 2 - 128) / 2;
                out[pos] = (byte) y0;
                out[pos + 1] = (byte) (128 - tint);
                out[pos + 2] = (byte) y1;
                out[pos + 3] = (byte) (128 + tint);
            }
        }
        return out;
    }

    private static void putRegion(byte[] out, int pos, int id, int x0, int y0, int x1, int y1) {
        putShort(out, pos, id);
        putShort(out, pos + 2, x0);
        putShort(out, pos + 4, y0);
        putShort(out, pos + 6, x1);
        putShort(out, pos + 8, y1);
    }

    private static void putShort(byte[] out, int pos, int value) {
        out[pos] = (byte) value;
        out[pos + 1] = (byte) (value >> 8);
    }
}
