/*
 * Once a second, while camera caching is enabled, walks the per-face best-snapshot cache shared
 * with FrameListener and keeps it current. For each cached face id it looks up the same face in
 * the latest custom data. If that face is present and scores higher, the cache entry is replaced
 * with the current JPEG buffer and box. If the face id no longer appears in the current data, the
 * cached best buffer is decoded, cropped around the face box and optionally saved, and then the
 * entry is removed. Every cache read and write in the scan happens under view.cacheLock.
 */
package cn.zendetia.artosynuvctest3.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.camerainfo.CameraDataManager;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARCommon;
import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.test.log.FileLogger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

final class BestFaceCutThread extends Thread {

    final FrameListener view;

    /**
     * Set before start() and cleared by stopCutting(). The loop also exits on interrupt, so
     * stopping does not wait out the one-second sleep.
     */
    private Boolean running = false;

    BestFaceCutThread(FrameListener view) {
        this.view = view;
        setName("BestCutFaceThread");
    }

    /**
     * Call this once per instance. Thread.start() throws if the thread was already started, so a
     * stopped cutter cannot be restarted and a new instance is needed.
     */
    final void startCutting() {
        running = true;
        start();
    }

    /**
     * Clears the flag and interrupts so the sleep in run() returns at once, then blocks the caller
     * until the loop has exited. An interrupt of the calling thread during join is only printed.
     */
    final void stopCutting() {
        running = false;
        try {
            interrupt();
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        while (running) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            try {
                // Paces the scan to about once per second; an interrupt here ends the thread.
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }

            // When caching is off the cache is left untouched, but the loop keeps polling so it
            // resumes once caching is turned back on.
            if (!ExApplication.isCameraCacheEnabled()) {
                continue;
            }

            try {
                // The whole scan holds cacheLock, so any other code that writes bestFaceCache must
                // use the same lock. Removals go through it.remove() so the iteration stays valid.
                synchronized (view.cacheLock) {
                    Iterator<Map.Entry<Integer, ARCommon.CacheBuffData>> it = view.bestFaceCache.entrySet().iterator();
                    FileLogger.logDebug(FrameListener.TAG, "-----map iterator--size---->" + view.bestFaceCache
                        .size());
                    while (it.hasNext()) {

                        Map.Entry<Integer, ARCommon.CacheBuffData> entry = it.next();
                        //map的key就是键
                        int faceId = entry.getKey();
                        // Re-reads the value by key instead of using entry.getValue(). A null
                        // value is skipped and left in the map.
                        ARCommon.CacheBuffData cached = view.bestFaceCache.get(faceId);
                        if (cached == null) {
                            FileLogger.logDebug(FrameListener.TAG, "-----can not find buff cache data------>");
                            continue;
                        }
                        // A null temperature for the face id is taken as the face being gone. The
                        // entry is dropped without cutting a snapshot.
                        if (CameraDataManager.getInstance().getTemperature(faceId) == null) {
                            FileLogger.logDebug(FrameListener.TAG,
                                "-----人脸消失  截图最佳 保存----buff-->" + cached.buff);
                            it.remove();
                            continue;
                        }
                        // Entries lacking a box, a box rectangle or pose data are skipped but
                        // kept, so they are checked again on the next pass.
                        ARCommon.BoxFeatureData cache = cached.boxData;
                        if (cache == null) {
                            FileLogger.logDebug(FrameListener.TAG, "-----无法找到 人脸框坐标------>");
                            continue;
                        }

                        if (cache.boxRect == null) {
                            FileLogger.logDebug(FrameListener.TAG, "-----无法找到 人脸框坐标------>");
                            continue;
                        }

                        if (cache.facePose == null) {
                            FileLogger.logDebug(FrameListener.TAG,
                                "-----无法找到 人脸 姿态信息(yaw，row)与模糊程度信息(blur)------>");
                            continue;
                        }

                        ARCommon.BoxFeatureData current = null;

                        byte[] curBuff = null;
                        // Finds the face with the same id in the most recent custom data. The list
                        // index is stored on the matched item and later becomes the first part of
                        // the saved file name.
                        if (view.currentCustomData != null
                            && view.currentCustomData.boxFeatureDataList != null) {
                            for (int i = 0; i < view.currentCustomData.boxFeatureDataList
                                .size(); i++) {
                                ARCommon.BoxFeatureData item = view.currentCustomData.boxFeatureDataList
                                    .get(i);
                                if (item.face_id == faceId) {
                                    current = item;
                                    current.index = i;
                                    // The frame buffer of the current custom data is taken along
                                    // with the match. It may still be null, which blocks
                                    // replacement below.
                                    curBuff = view.currentCustomData.currBuff;
                                    FileLogger.logDebug(FrameListener.TAG, "-----replace----buff-->" + curBuff);
                                    break;
                                }
                            }
                        }

                        // The face is absent from the current data, so its best cached snapshot is
                        // written out before the entry is removed. The crop is therefore produced
                        // once for that face, from the highest-scoring buffer kept.
                        if (current == null) {
                            FileLogger.logDebug(FrameListener.TAG,
                                "-----无法找到 当前数据 中的 人脸----buff-->" + cached.buff);
                            cutCurrBestFace(faceId, cached);
                            it.remove();
                            continue;
                        }

                        try {
                            //面积大>头偏低>模糊低>
                            float areaScore;
                            float offsetScore; // 0~1
                            float cache_all_score;
                            float curr_all_score;

                            // Score is the size factor times the pose factor. Example: box width
                            // 150, yaw 30, roll 0 gives areaScore 150/300+1 = 1.5 and offsetScore
                            // (1-30/90)*(1-0) = 0.667, for a total of 1.0. Blur is not part of the
                            // score; it is only a gate below.
                            areaScore = current.boxRect.width() / 300.0f + 1.0f;
                            offsetScore = (1.0f - Math.abs(current.facePose.yaw) / 90.0f) * (1.0f
                                - Math.abs(current.facePose.roll) / 90.0f);
                            curr_all_score = offsetScore * areaScore;
                            // The cached score is the one stored when this code last replaced the
                            // entry. Entries created elsewhere carry whatever face_score they were
                            // given.
                            cache_all_score = cached.face_score;

                            FileLogger.logDebug(FrameListener.TAG, "faceId==" + faceId + " --cache---->"
                                + cache_all_score + "----->" + cache.toString());
                            FileLogger.logDebug(FrameListener.TAG, "faceId==" + faceId + "--curr----> "
                                + curr_all_score + "----->" + current.toString());

                            //比对缓存人脸和当前人脸的 姿态信息(yaw，roll)与模糊程度信息(blur 数值越小图像越清晰)
                            //替换其中更好的截图数据
                            if (curr_all_score > 0.3 && current.blur < 0.3) {
                                // A candidate replaces the cache only if it passes both gates
                                // (score above 0.3, blur below 0.3), has a buffer, and strictly
                                // beats the cached score. On a tie the older snapshot is kept.
                                if (curBuff != null && curr_all_score > cache_all_score) {

                                    FileLogger.logDebug(FrameListener.TAG, String.format(
                                        "faceId==%s-----当前数据 中的 人脸 替换------>",
                                        String.valueOf(faceId)));
                                    //更换缓存 最新截图 和 最新分数
                                    ARCommon.CacheBuffData best = new ARCommon.CacheBuffData();
                                    best.boxData = current;
                                    best.buff = curBuff;
                                    best.face_score = curr_all_score;
                                    // A new CacheBuffData is stored rather than the old one being
                                    // changed, so the cache now references the current frame's
                                    // buffer and box objects.
                                    view.bestFaceCache.put(faceId, best);
                                }
                            }

                        } catch (Exception e) {
                            // An error while scoring one face is printed, and the loop moves on to
                            // the next entry.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one raised by the iterator, ends only this pass. The
                // thread keeps running and retries a second later.
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the cached JPEG and crops around the face box with a margin. When captureFace is on,
     * it saves the crop and points the matching cached users at the new file. It returns quietly
     * on missing input or a failed decode.
     */
    private static void cutCurrBestFace(final int faceId, final ARCommon.CacheBuffData buffData) {

        if (buffData == null || buffData.buff == null || buffData.boxData == null) {
            FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--null--");
            return;
        }

        Bitmap bitmap;
        try {
            FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--run()---bitmap-start--");
            bitmap = BitmapFactory.decodeByteArray(buffData.buff, 0, buffData.buff.length);
        } catch (Exception e) {
            FileLogger.logErrorIfNotEmpty(FrameListener.TAG,
                "------cutCurrBestFace--run()---exception--" + e.getMessage());
            return;
        }

        if (bitmap == null) {
            FileLogger.logErrorIfNotEmpty(FrameListener.TAG, "------cutCurrBestFace--run()---bitmap--null");
            return;
        }
        Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect cropRect = buffData.boxData.boxRect;

        //参数边界检查
        int offsetX = (int) (cropRect.width() * 0.25);
        int offsetY = (int) (cropRect.height() * 0.5);
        // The box grows by a quarter of its width on each side and by half its height above and
        // below, clamped to the bitmap. Example: a 100x120 box at left 50, top 40 becomes left
        // max(25,0) = 25 and top max(-20,0) = 0. These writes change the cached box rectangle
        // itself.
        cropRect.left = Math.max(cropRect.left - offsetX, 0);
        cropRect.right = Math.min(cropRect.right + offsetX, bitmapRect.width());
        cropRect.top = Math.max(cropRect.top - offsetY, 0);
        cropRect.bottom = Math.min(cropRect.bottom + offsetY, bitmapRect.height());
        // Rejects any crop that still lies outside the decoded image, and frees the bitmap before
        // returning.
        if (!bitmapRect.contains(cropRect)) {
            FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--run()---safeReleaseBitmap---");
            ARUtil.safeReleaseBitmap(bitmap);
            return;
        }

        try {
            FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--run()---SaveBitmap---start:" + AppConfig
                .getInstance().captureFace);
            // Crops the widened region. The decoded source is released in finally on every path
            // past this point.
            Bitmap faceBitmap = Bitmap
                .createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null,
                    false);

            if (AppConfig.getInstance().captureFace) {
                File dir = new File(ExApplication.getInstance().nextCacheDir());
                // The file name joins the list index, the face id and the current time in
                // milliseconds. The directory comes from nextCacheDir().
                String fileName = buffData.boxData.index + "-" + faceId + "-" + System
                    .currentTimeMillis() + "-new.jpg";
                File destFile = new File(dir, fileName);
                FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--run()---SaveBitmap---dir:" + dir
                    + " name:" + fileName);
                ARUtil.SaveBitmap(faceBitmap, destFile);//保存图片

                //更新数据源，更新
                for (ARUserFace user : cn.zendetia.artosynuvctest3.facecache.RecFaceCache.userFaces) {

                    // Every cached user with this id has its previous image deleted, its imageUrl
                    // switched to the new file, and the new path stored through FaceInfoManager. A
                    // failed delete is only logged, and the update still happens.
                    if (user.id == faceId) { //删除老的文件

                        try {
                            org.apache.commons.io.FileUtils.forceDelete(new File(user.imageUrl));
                            FileLogger.logDebug(FrameListener.TAG,
                                "------cutCurrBestFace--run()---delete---old : " + user.imageUrl);
                        } catch (Exception e) {
                            FileLogger.logDebug(FrameListener.TAG,
                                "------cutCurrBestFace--run()---delete---old error :" + e
                                    .getMessage());
                        }

                        user.imageUrl = destFile.getAbsolutePath();

                        FileLogger.logDebug(FrameListener.TAG,
                            "------cutCurrBestFace--run()---update image---dir:" + user.imageUrl);

                        FaceInfoManager.getInstance()
                            .updateImagePath(String.valueOf(faceId), user.imageUrl);
                    }
                }

            }
        } catch (Exception e) {
            FileLogger.logDebug(FrameListener.TAG, "------cutCurrBestFace--run()---SaveBitmap---err:" + e
                .getMessage());
            e.printStackTrace();
        } finally {
            ARUtil.safeReleaseBitmap(bitmap);
        }
    }
}
