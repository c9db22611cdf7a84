/*
 * Provides static, app-wide caches of recent recognition state. recFaces maps track ids to
 * SingleRecFace and keeps at most 10 entries by dropping the earliest insert. userFaces lists
 * ARUserFace entries newest first and is capped at 12. Outside cloud mode, bitmapCache keeps a
 * picture-directory bitmap for each user face, keyed by the id string. When a face falls off the
 * end of userFaces, its bitmap is released and FaceInfoManager is told its id.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.graphics.Bitmap;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.model.SingleRecFace;
import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.aruvclib.model.ARUserFace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RecFaceCache {
    /**
     * The map keeps insertion order, so its first entry is the oldest insert. The 12 is only the
     * initial capacity; putRecFace enforces the limit of 10.
     */
    public static final Map<Integer, SingleRecFace> recFaces = new LinkedHashMap<Integer, SingleRecFace>(12);
    public static final List<ARUserFace> userFaces = Collections.synchronizedList(new ArrayList<>());

    public static void addUserFace(ARUserFace userFace) {
        // While the camera cache is disabled, nothing is recorded.
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        // Removes any earlier entry with the same id, so the face moves to the front instead of
        // appearing twice.
        Iterator<ARUserFace> iterator = userFaces.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == userFace.id) {
                iterator.remove();
                break;
            }
        }
        if (!AppConfig.getInstance().cloudMode) {
            String key = String.valueOf(userFace.id);
            if (!bitmapCache.containsKey(key)) {
                Bitmap bitmap = ARUtil.getBitmapFromPath(AppConfig.getPicDir() + userFace.id + ".jpg", 100, 100);
                // ConcurrentHashMap rejects null values, so a missing or unreadable file leaves no
                // entry.
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
            }
        }
        userFaces.add(0, userFace);
        // For example, adding a 13th distinct face removes the one at index 12, which is the least
        // recently added.
        if (userFaces.size() > 12) {
            ARUserFace removeFace = userFaces.remove(userFaces.size() - 1);
            FaceInfoManager.getInstance().refreshFaceIdById(removeFace.id);
            // remove old bitmap cache
            if (!AppConfig.getInstance().cloudMode) {
                ARUtil.safeReleaseBitmap(bitmapCache.get(String.valueOf(removeFace.id)));
                bitmapCache.remove(String.valueOf(removeFace.id));
            }
        }
    }

    public static final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    public static Bitmap getUserFaceBitmap(ARUserFace userFace) {
        String strKey = "";
        // This matches addUserFace, which stores bitmaps only outside cloud mode. In cloud mode
        // the id is not used as the key.
        if (!AppConfig.getInstance().cloudMode) {
            strKey = String.valueOf(userFace.id);
        }
        return bitmapCache.get(strKey);
    }

    public static void clearUserFaces() {
        System.out.println("-----RecFaces-------clearRecordUserFace()-");
        bitmapCache.clear();
        userFaces.clear();
    }

    public static SingleRecFace getRecFace(int trackId) {
        SingleRecFace singleRecFace = null;
        synchronized (recFaces) {
            singleRecFace = recFaces.get(trackId);
        }
        return singleRecFace;
    }

    /**
     * Putting an existing track id again replaces its value but keeps its original position in
     * insertion order.
     */
    static void putRecFace(int trackId, SingleRecFace singleRecFace) {
        System.out.println("--------addRecFace-----" + trackId);
        synchronized (recFaces) {
            recFaces.put(trackId, singleRecFace);
            // When an 11th entry goes in, the first entry in iteration order, the oldest insert,
            // is removed, leaving 10.
            if (recFaces.size() > 10) {
                Set<Map.Entry<Integer, SingleRecFace>> entrySet = recFaces.entrySet();
                Iterator<Map.Entry<Integer, SingleRecFace>> iterator = entrySet.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Clears livenessState on every cached face but keeps the entries themselves.
     */
    public static void clearFaceHandles() {
        Set<Map.Entry<Integer, SingleRecFace>> entrySet = RecFaceCache.recFaces.entrySet();
        Iterator<Map.Entry<Integer, SingleRecFace>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SingleRecFace> next = iterator.next();
            SingleRecFace recFace = next.getValue();
            recFace.livenessState = null;
        }
    }

    /**
     * Sets recognized to false on every cached face.
     */
    public static void resetFaceFlags() {
        Set<Map.Entry<Integer, SingleRecFace>> entrySet = RecFaceCache.recFaces.entrySet();
        Iterator<Map.Entry<Integer, SingleRecFace>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SingleRecFace> next = iterator.next();
            SingleRecFace recFace = next.getValue();
            recFace.recognized = false;
        }
    }

    /**
     * Empties both collections, each under its own monitor. Unlike clearUserFaces, this leaves
     * bitmapCache as it is.
     */
    public static void clearRecFaces() {
        System.out.println("-----RecFaces-------clearRecFaces()-");
        synchronized (recFaces) {
            recFaces.clear();
        }
        synchronized (userFaces) {
            userFaces.clear();
        }
    }
}
