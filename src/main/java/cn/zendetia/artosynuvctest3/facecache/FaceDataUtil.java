/*
 * Keeps the registered faces in three places: the shared cachedFaces list, the native feature
 * store in ARNativeHelper, and the SQLite table RegFaceData with its picture directory.
 * getInstance builds one helper from the application context on its first call. reloadFaces
 * empties the list and the native features, then refills the list from the server in cloud mode or
 * from the local table otherwise. insertFace adds a row and then registers the feature natively
 * under the new row id, and deleteFace and deleteAll remove from the table, the native store and
 * the picture files.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zendetia.artosynuvctest3.activity.base.BaseActivity;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARNativeHelper;
import cn.zendetia.aruvclib.model.ARUserFace;
import com.test.log.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class FaceDataUtil{

    // Cached registered faces
    public static final ArrayList<ARUserFace> cachedFaces = new ArrayList<>();

    /**
     * Created on the first getInstance call, which needs BaseActivity.appContext to hold a context
     * by then.
     */
    private static FaceDataUtil instance;
    private FaceDbHelper dbHelper = null;

    private FaceDataUtil(Context context) {
        dbHelper = new FaceDbHelper(context);
    }

    public static FaceDataUtil getInstance() {
        if (instance == null) {
            instance = new FaceDataUtil(BaseActivity.appContext.get());
        }
        return instance;
    }

    /**
     * Load face info
     */
    public void reloadFaces() {
        // The list and the native features are cleared together under the list's lock.
        synchronized (cachedFaces) {
            cachedFaces.clear();
            ARNativeHelper.clearFeatures();
        }
        // The load runs outside the lock, so other code locking cachedFaces isn't blocked while
        // the query or server call runs.
        ArrayList<ARUserFace> faces = null;
        if (AppConfig.getInstance().cloudMode) {
            faces = FaceServerListener.getInstance().loadAllFaces();
        } else {
            faces = dbHelper.queryAllFaces();
        }
        synchronized (cachedFaces){
            cachedFaces.addAll(faces);
        }
        // addAll has already copied the references into cachedFaces, so clearing this temporary
        // list leaves the cache intact.
        faces.clear();
    }

    public long insertFace(ARUserFace userFace, float[] feature) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", userFace.name);
        values.put("rsId", userFace.rsid);
        values.put("Age", userFace.age);
        // Gender is stored as a code: "M" becomes 0, "F" becomes 1, and any other text, e.g. "U",
        // becomes -1.
        values.put("Gender", userFace.gender.equals("M")
                ? 0 : (userFace.gender.equals("F") ? 1 : -1));
        values.put("Feature", ARNativeHelper.floatArr2byteArr(feature));
        long newRowId = db.insert("RegFaceData", null, values);
        // insert returns -1 on failure, and then the native store gets nothing; on success the
        // feature is keyed by the same row id that deleteFace later removes.
        if (newRowId != -1) {
            ARNativeHelper.insertFeatureF(newRowId, feature, AppConfig.getInstance().faceAlgVersion);
        }
        return newRowId;
    }

    public void deleteAll() {
        synchronized (cachedFaces) {
            cachedFaces.clear();
            ARNativeHelper.clearFeatures();
        }
        FileLogger.logInfo("FaceDataUtil", "deleteAll: clear list");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("RegFaceData", null, null);
        FileLogger.logInfo("FaceDataUtil", "deleteAll: clear database");
        File file = new File(AppConfig.getPicDir());
        if (file.exists() && file.isDirectory()) {
            try {
                // cleanDirectory empties the directory but keeps it; an IOException is printed and
                // the final log line still runs.
                org.apache.commons.io.FileUtils.cleanDirectory(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileLogger.logInfo("FaceDataUtil", "deleteAll: clear face picture");
    }

    public boolean deleteFace(long faceId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete("RegFaceData", "Id=?",
                new String[]{"" + faceId});
        // Only a delete of exactly one row counts; with zero rows the native store and picture
        // file are left as they are.
        boolean success = (count == 1);
        if (success) {
            ARNativeHelper.removeFeature(faceId);
            // The picture file is named after the row id, e.g. id 42 gives picDir + "42.jpg".
            String path = AppConfig.getPicDir() + faceId + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        return success;
    }
}
