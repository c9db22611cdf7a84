/*
 * Exports face records into a new timestamped folder under the export directory, on a background
 * thread. The folder is first filled with a copy of the data_history asset tree. The records are
 * then written as JSON to data/data.js, and each record's face image is copied into source/. A
 * failed step deletes the folder and calls onFailure, and completion calls onSuccess with the
 * folder's absolute path. All callbacks run on the worker thread.
 */
package cn.zendetia.artosynuvctest3.util;

import android.content.Context;

import com.test.log.FileLogger;

import cn.zendetia.artosynuvctest3.camerainfo.FaceInfo;
import cn.zendetia.artosynuvctest3.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataExporter {
    private static final String TAG = "DataExporter";

    public static void exportData(Context context,List<FaceInfo> allData, ExportCallback callback) {
        // The folder name is the start time to the second, so two exports started in the same
        // second share one folder.
        String fileName = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
        File targetDir = new File(AppConfig.exportDir, fileName);
        // This catch covers only creating and starting the thread. Exceptions thrown inside
        // writeExport happen on the new thread and are not seen here.
        try {
            new Thread(()->{
                writeExport(targetDir,context,callback,allData);
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            FileLogger.logDebug(TAG,"releaseAssets: ---export error == ");
            clearDirectory(targetDir);
            callback.onFailure();
        }
    }

    private static void writeExport(File targetDir,Context context, ExportCallback callback,List<FaceInfo> allData){
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        FileLogger.logDebug(TAG,"releaseAssets: ---start->");
        // The asset copy comes first. If it fails, nothing else is written and control falls to
        // the else branch at the end.
        boolean copyAssetsToDst = copyAssets(context, "data_history", targetDir.getPath());
        FileLogger.logDebug(TAG,"releaseAssets: ---copyAssetsToDst->"+copyAssetsToDst);
        if(copyAssetsToDst){
            // An empty or null list counts as failure even though the assets were already copied,
            // so the folder is deleted again.
            if(allData ==null || allData.isEmpty()){
                FileLogger.logDebug(TAG,"releaseAssets: ---allData->null");
                if (callback != null) {
                    clearDirectory(targetDir);
                    callback.onFailure();
                }
                return;
            }
            FileLogger.logDebug(TAG,"releaseAssets: ---allData->start copy");
            File allDataFile = new File(targetDir, "data/");
            if (!allDataFile.exists()) {
                allDataFile.mkdirs();
            }
            try {
                File dataFile = new File(allDataFile.getPath(), "data.js");
                com.google.gson.Gson serializer = new com.google.gson.Gson();
                String json = serializer.toJson(allData);
                // Gson writes the list as a JSON array wrapped in a call, e.g. loadData([{...}]).
                // The file is therefore JavaScript rather than plain JSON.
                org.apache.commons.io.FileUtils.writeStringToFile(dataFile, String.format("loadData(%s)", json), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    clearDirectory(targetDir);
                    callback.onFailure();
                }
                return;
            }
            FileLogger.logDebug(TAG,"releaseAssets: ---allData->finish copy");

            File picDir = new File(targetDir, "source/");
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
            int index = 0;
            for (FaceInfo info : allData) {
                File faceImage = new File(info.getImagePathFace());
                try {
                    // A record whose image file is missing is skipped without failing the export.
                    // Images are stored by file name only, so two records whose images share a
                    // name leave a single copy.
                    if (faceImage.exists()){
                        org.apache.commons.io.FileUtils.copyFile(faceImage,new File(picDir,faceImage.getName()));
                    }
                    // index counts every processed record for the log, including skipped ones.
                    FileLogger.logDebug(TAG,"releaseAssets: ---image->move == "+(index++));

                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        clearDirectory(targetDir);
                        callback.onFailure();
                    }
                    return;
                }
            }
            FileLogger.logDebug(TAG,"releaseAssets: ---export  clearData");
            if (callback != null) {
                callback.onSuccess(targetDir.getAbsolutePath());
            }
        }else {
            if (callback != null) {
                clearDirectory(targetDir);
                callback.onFailure();
            }
        }
    }

    private static void clearDirectory(File targetDir) {
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(targetDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies an asset path to a local path, recursing into directories. An empty list() result is
     * treated as a file and streamed across. Otherwise the local directory is created and each
     * child is copied, with its name joined on by the file separator.
     */
    private static boolean copyAssets(Context context, String fileName, String localName) {
        try {
            String[] fileNames = context.getAssets().list(fileName);
            if (fileNames.length > 0) {
                File localFile = new File(localName);
                if (!localFile.exists()) {
                    localFile.mkdirs();
                }
                for (String child : fileNames) {
                    // When the asset path is empty, the child name alone becomes the asset path,
                    // so no leading separator is added.
                    if (!fileName.equals("")) {
                        copyAssets(context, fileName + File.separator + child, localName + File.separator + child);
                    } else {
                        copyAssets(context, child, localName + File.separator + child);
                    }
                }

            } else {
                File localFile = new File(localName);
                // Try-with-resources closes both streams. Any I/O error reaches the outer catch,
                // and the method then returns false.
                try (InputStream srcStream = context.getAssets().open(fileName);
                     FileOutputStream stream = new FileOutputStream(localFile)) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true){
                        len = srcStream.read(buffer);
                        if (len!=-1) {
                            stream.write(buffer,0,len);
                        }else {
                            break;
                        }
                    }
                    stream.flush();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
