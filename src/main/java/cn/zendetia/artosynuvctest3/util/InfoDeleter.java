package cn.zendetia.artosynuvctest3.util;

import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;

import com.test.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes face records and their image files on background threads.
 */
public class InfoDeleter {

    private static final String tag = "d";

    /**
     * The callback is invoked from the worker thread.
     */
    public static void deleteFrom(List<FaceInfo> allData,int num, OperationCallback callback){
        try {
            new Thread(()->{
                deleteRecords(num,allData,callback);
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            FileLogger.logDebug(tag,"deleteInfo: ---export error == ");
            callback.onFailure();
        }
    }

    /**
     * Keeps the first num entries and removes everything from index num on, so list order decides
     * which records survive. For example, size 10 and num 3 removes indices 3 to 9, which is 7
     * records. A null or empty list, or num >= size, reports failure and removes nothing.
     */
    private static void deleteRecords(int num,List<FaceInfo> allData,OperationCallback  callback){
        FileLogger.logDebug(tag,"deleteInfo: ---start-> num = "+num);
        if(allData ==null || allData.isEmpty()){
            FileLogger.logDebug(tag,"deleteInfo: ---allData->null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        FileLogger.logDebug(tag,"deleteInfo: ---allData->start delete");
        if (allData.size()<=num) {
            FileLogger.logDebug(tag,"deleteInfo: ---no delete ->allData.size() <= num");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = num; i < allData.size(); i++) {
            FaceInfo item = allData.get(i);
            File faceImage = new File(item.getImagePathFace());
            boolean delect = false;
            try {
                if (faceImage.exists()){
                    delect=faceImage.delete();
                }
                // The id is queued even when the image is missing or delete() returns false.
                // Records are removed whether or not their file was.
                ids.add(item.getRecordId());
                FileLogger.logDebug(tag,"deleteInfo: ---image->delect  success == "+delect);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        FileLogger.logDebug(tag,"deleteInfo: --- clearData size == "+ids.size());
        // All queued ids are removed in one call, after every file has been handled.
        FaceInfoManager.getInstance().deleteFaceInfos(ids);
        FileLogger.logDebug(tag,"deleteInfo: --- clearData");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void clearAll( OperationCallback  callback){
        try {
            new Thread(()->{
                clearAllData(callback);
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            FileLogger.logDebug(tag,"deleteInfo: ---export error == ");
            callback.onFailure();
        }
    }
    /**
     * An exception skips the remaining steps, including clearFaceInfos, and reports onFailure.
     */
    private static void clearAllData( OperationCallback  callback){
        FileLogger.logDebug(tag,"clear: ---start-> num = ");
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfig.captureDir));
            org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfig.logDir));
            // This runs after both directory calls so the app directories exist again before the
            // records are cleared.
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
