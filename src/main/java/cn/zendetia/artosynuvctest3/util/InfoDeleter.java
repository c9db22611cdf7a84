/*
 * Deletes face records and their files on background threads, reporting through OperationCallback
 * from that thread. deleteFrom trims the given list down to its first entries. It deletes the face
 * images of the removed entries and then removes the matching records in one batch through
 * FaceInfoManager. clearAll wipes the capture and log directories and all records.
 */
package cn.zendetia.artosynuvctest3.util;

import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;

import com.test.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoDeleter {

    private static final String TAG = "InfoDeleter";

    public static void deleteFrom(List<FaceInfo> allData,int keepCount, OperationCallback callback){
        try {
            // The surrounding catch sees only a failure to start the thread; deleteRecords reports
            // its own outcome.
            new Thread(()->{
                deleteRecords(keepCount,allData,callback);
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            FileLogger.logDebug(TAG,"deleteInfo: ---export error == ");
            callback.onFailure();
        }
    }

    /**
     * Keeps the first keepCount entries and removes everything from index keepCount on, so list
     * order decides which records survive. For example, size 10 and keepCount 3 removes indices 3
     * to 9, which is 7 records. A null or empty list, or keepCount >= size, reports failure and
     * removes nothing.
     */
    private static void deleteRecords(int keepCount,List<FaceInfo> allData,OperationCallback  callback){
        FileLogger.logDebug(TAG,"deleteInfo: ---start-> num = "+keepCount);
        if(allData ==null || allData.isEmpty()){
            FileLogger.logDebug(TAG,"deleteInfo: ---allData->null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        FileLogger.logDebug(TAG,"deleteInfo: ---allData->start delete");
        if (allData.size()<=keepCount) {
            FileLogger.logDebug(TAG,"deleteInfo: ---no delete ->allData.size() <= num");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        List<Integer> ids = new ArrayList<>();
        // A keepCount of 0 removes every entry.
        for (int i = keepCount; i < allData.size(); i++) {
            FaceInfo item = allData.get(i);
            File faceImage = new File(item.getImagePathFace());
            boolean deleted = false;
            try {
                if (faceImage.exists()){
                    deleted=faceImage.delete();
                }
                // The id is queued whether or not the image existed or its deletion succeeded.
                // Only an exception during these checks drops the record from the batch.
                ids.add(item.getRecordId());
                FileLogger.logDebug(TAG,"deleteInfo: ---image->delect  success == "+deleted);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        FileLogger.logDebug(TAG,"deleteInfo: --- clearData size == "+ids.size());
        // All queued ids go in one call after the loop, so the image files are gone before their
        // records.
        FaceInfoManager.getInstance().deleteFaceInfos(ids);
        FileLogger.logDebug(TAG,"deleteInfo: --- clearData");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Uses the same threading as deleteFrom: clearAllData runs on a new thread and calls back from
     * that thread.
     */
    public static void clearAll( OperationCallback  callback){
        try {
            new Thread(()->{
                clearAllData(callback);
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            FileLogger.logDebug(TAG,"deleteInfo: ---export error == ");
            callback.onFailure();
        }
    }
    /**
     * An exception skips the remaining steps, including clearFaceInfos, and reports onFailure.
     */
    private static void clearAllData( OperationCallback  callback){
        FileLogger.logDebug(TAG,"clear: ---start-> num = ");
        try {
            // FileUtils.deleteDirectory returns quietly when the directory does not exist, so a
            // missing capture or log folder is not an error.
            org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfig.captureDir));
            org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfig.logDir));
            // ensureDirs runs after both deletions, so whatever folders it prepares are not
            // removed again.
            AppConfig.getInstance().ensureDirs();
            FaceInfoManager.getInstance().clearFaceInfos();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
