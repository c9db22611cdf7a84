/*
 * Stores and queries face-detection records in camera_faceinfo through a singleton whose init must
 * run before use. Except for getInstance and init, every public method throws
 * IllegalArgumentException while the helper is null. The insert, update and rename methods first
 * return silently when ExApplication.isCameraCacheEnabled() is false; queries and deletes ignore
 * that flag. Renaming a faceid by appending "_" and a millisecond timestamp detaches that row from
 * later exact faceid lookups. Afterwards insertFaceInfo's duplicate check and the faceid updates
 * only reach a newer row with the plain id.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;

import com.test.log.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaceInfoManager {
    Context context;
    private FaceInfoDbHelper dbHelper;

    private static final String TAG = "FaceInfoManager";

    /**
     * Created on the first getInstance call; init must still be called on it before any database
     * method.
     */
    static FaceInfoManager instance;

    public static FaceInfoManager getInstance() {
        if (instance == null) {
            instance = new FaceInfoManager();
        }
        return instance;
    }

    /**
     * Leaves dbHelper null, which the methods below treat as "init not called".
     */
    private FaceInfoManager() {

    }

    /**
     * Each call replaces the helper. The Context is kept for the SharedPrefs lookup in
     * updateTemperature.
     */
    public final void init(Context context) {
        this.context = context;
        dbHelper = new FaceInfoDbHelper(context);
    }

    /**
     * Reads the 12 rows with the highest _id and keeps those with a non-empty faceid containing no
     * underscore. It then appends "_" and the current milliseconds to each, so "1024" becomes
     * "1024_" followed by the time value.
     */
    public final void appendTimestampToFaceIds() {
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<FaceInfo> faceInfos = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // The limit is appended to the orderBy text, so only the 12 newest rows are scanned.
            cursor = db.query("camera_faceinfo", new String[]{"_id", "faceid"},
                    null, null, null, null, "_id DESC limit 12");
            FaceInfo faceInfo;
            int id;
            String faceId;

            while (cursor.moveToNext()) {
                faceInfo = new FaceInfo();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                faceId = cursor.getString(cursor.getColumnIndex("faceid"));
                faceInfo.id = id;
                faceInfo.faceId = faceId;
                FileLogger.logDebug("updateFaceId:2", faceId + "==updateResult==");
                // An underscore marks a faceid that was already renamed, so skipping it prevents a
                // second suffix.
                if (!TextUtils.isEmpty(faceId) && !faceId.contains("_")) {
                    faceInfos.add(faceInfo);
                }
            }
            // Updates start only after the cursor has been read to the end, so rows are not
            // changed while the cursor is still iterating them.
            for (FaceInfo info : faceInfos) {
                String oldFaceId = info.faceId;
                int dbId = info.id;
                ContentValues values = new ContentValues();
                values.put("faceid", oldFaceId + "_" + System.currentTimeMillis());
                int up = db.update("camera_faceinfo", values, "_id=?", new String[]{String.valueOf(dbId)});
                FileLogger.logDebug("updateFaceId:1", oldFaceId + "==updateResult==" + up);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the temperature, the abnormal flag, the current alarm threshold and the calibration
     * offset to every row whose faceid equals faceId exactly. A row renamed with a timestamp
     * suffix is not matched.
     */
    public final void updateTemperature(final String faceId, String temperature, String isabnormal) {
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        try {
            // The returned instance is discarded; the call is made before the static getFloat
            // read.
            SharedPrefs.getInstance(context);
            // Stored as text, so the default threshold becomes "36.8".
            String alarmThreshold = "" + SharedPrefs.getFloat("key_bjz", 36.8f);
            String calibration = CameraDataManager.getInstance().getTemperatureOffset() + "";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tempurature", temperature);
            values.put("alarm_threshold", alarmThreshold);
            values.put("calibration", calibration);
            values.put("isabnormal", isabnormal);
            // rc is the number of rows changed. It is 0 when no row has this faceid, and that case
            // is only logged.
            int rc = db.update("camera_faceinfo", values, "faceid=?", new String[]{faceId});
            FileLogger.logDebug("updateTemperature1:", faceId + "==updateResult==" + rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets image_path_face on every row whose faceid matches exactly. A match count of zero and
     * any failure are not reported back to the caller.
     */
    public final void updateImagePath(final String faceId, String path) {
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image_path_face", path);

            db.update("camera_faceinfo", values, "faceid=?", new String[]{faceId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the faceid of one row matching the decimal text of faceId to faceId_millis. If no
     * row matches, targetId stays -1 and the update changes nothing, because autoincrement ids
     * start at 1.
     */
    public final void refreshFaceIdById(long faceId) {
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        Cursor cursor = null;
        String suffix = "_";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // SQLite column names are case-insensitive, so faceId here names the faceid column.
            cursor = db.query("camera_faceinfo", new String[]{"_id"},
                    "faceId=?", new String[]{String.valueOf(faceId)}, null, null, null);
            int targetId = -1;
            // Every match is visited, but only the last _id is kept; without an ORDER BY, the
            // query does not fix which row comes last.
            while (cursor.moveToNext()) {
                targetId = cursor.getInt(cursor.getColumnIndex("_id"));
                FileLogger.logDebug("updateFaceId:", faceId + "==query==" + targetId);
            }
            FileLogger.logDebug("updateFaceId:", faceId + "==updateResult==" + targetId);

            SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("faceid", faceId + suffix + System.currentTimeMillis());
            int up = writableDb.update("camera_faceinfo", values, "_id=?", new String[]{String.valueOf(targetId)});
            FileLogger.logDebug("updateFaceId:", faceId + "==updateResult==" + up);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts rows whose faceid matches exactly, and returns 0 if the query throws. It has no init
     * check of its own and relies on the check in insertFaceInfo.
     */
    private int countFaceInfoByFaceId(String faceId) {
        Cursor cursor = null;
        int rc = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("camera_faceinfo", null, "faceId=?",
                    new String[]{faceId}, null, null, null);
            rc = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileLogger.logDebug("queryFaceInfoNum", faceId + "---->" + rc);
        return rc;
    }

    /**
     * Inserts a record unless one with the same faceid already exists. The method is synchronized,
     * so two calls on this instance cannot both pass the count check before inserting. Video path,
     * threshold and calibration start null; updateTemperature fills the latter two.
     */
    public synchronized final void insertFaceInfo(String faceId, String imagePathFace,
                                  String createTime, String temperature,
                                  String isabnormal, String dataIndex) {
        if (!ExApplication.isCameraCacheEnabled()) {
            return;
        }
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        // A row renamed with a timestamp suffix no longer counts, so the same plain faceid can be
        // inserted again after a rename.
        int total = countFaceInfoByFaceId(faceId);
        if (total > 0) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("faceid", faceId);
            values.put("image_path_face", imagePathFace);
            values.put("image_path_video", (String) null);
            values.put("createtime", createTime);
            values.put("tempurature", temperature);
            values.put("alarm_threshold", (String) null);
            values.put("calibration", (String) null);
            values.put("isabnormal", isabnormal);
            // The text is stored in the integer dataindex column, and SQLite's integer affinity
            // converts numeric text such as "7" to 7.
            values.put("dataindex", dataIndex);
            // insert returns the new row id, or -1 on failure, and either is only logged.
            long result = db.insert("camera_faceinfo", null, values);
            FileLogger.logDebug(TAG, "-insertFaceInfo----result>" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns matches newest first by _id and never returns null: the list is empty when nothing
     * matches or the query throws. Time bounds apply only when both are non-null, and a single
     * null bound drops both. The bounds are exclusive text comparisons on createtime, so they
     * follow time order only for formats that sort lexically, such as yyyy-MM-dd HH:mm:ss.
     */
    public final List<FaceInfo> queryFaceInfos(String startTime, String endTime, String isabnormal) {
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        List<FaceInfo> faceInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] selectionArgs = null;
            String selection = null;
            if (startTime != null && endTime != null) {
                if (isabnormal != null) {
                    selectionArgs = new String[]{startTime, endTime, isabnormal};
                    selection = "createtime>? and createtime<? and isAbnormal=?";
                } else {
                    selectionArgs = new String[]{startTime, endTime};
                    selection = "createtime>? and createtime<?";
                }
            } else if (isabnormal != null) {
                selectionArgs = new String[]{isabnormal};
                // A null isabnormal adds no flag filter; with both bounds and the flag null, the
                // selection stays null.
                selection = "isAbnormal=?";
            }
            // A null selection with null args returns the whole table.
            cursor = db.query("camera_faceinfo", null,
                    selection, selectionArgs, null, null, "_id DESC ");
            FaceInfo faceInfo;
            int id;
            String faceid;
            String image_path_face;
            String image_path_video;
            String createtime;
            String temperature;
            String alarm_threshold;
            String calibration;
            String abnormal;
            String dataindex;
            while (cursor.moveToNext()) {
                faceInfo = new FaceInfo();
                id = cursor.getInt(cursor.getColumnIndex("_id"));

                faceid = cursor.getString(cursor.getColumnIndex("faceid"));
                image_path_face = cursor.getString(cursor.getColumnIndex("image_path_face"));
                image_path_video = cursor.getString(cursor.getColumnIndex("image_path_video"));
                createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                temperature = cursor.getString(cursor.getColumnIndex("tempurature"));
                alarm_threshold = cursor.getString(cursor.getColumnIndex("alarm_threshold"));
                calibration = cursor.getString(cursor.getColumnIndex("calibration"));

                abnormal = cursor.getString(cursor.getColumnIndex("isabnormal"));
                // dataindex is read back as a string even though the column is declared integer.
                dataindex = cursor.getString(cursor.getColumnIndex("dataindex"));
                faceInfo.id = id;
                faceInfo.faceId = faceid;
                faceInfo.imagePathFace = image_path_face;
                faceInfo.imagePathVideo = image_path_video;
                faceInfo.createTime = createtime;
                faceInfo.temperature = temperature;
                faceInfo.alarmThreshold = alarm_threshold;
                faceInfo.calibration = calibration;
                faceInfo.isAbnormal = abnormal;
                faceInfo.dataIndex = dataindex;

                faceInfos.add(faceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return faceInfos;
    }

    /**
     * Counts rows whose createtime sorts after today's date plus " 00:00:00", and separately
     * counts those whose isabnormal is exactly "1". A row stamped exactly at midnight is left out
     * by the strict >. On an error the message is logged and the counts reached so far are
     * returned.
     */
    public final HomeStats queryHomeStats() {
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        Cursor cursor = null;
        HomeStats homeStats = new HomeStats();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The date text uses the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = simpleDateFormat.format(new Date());
            cursor = db.query("camera_faceinfo", null, "createtime>?",
                    new String[]{String.format("%s 00:00:00", date)}, null, null, null);

            String isabnormal;
            while (cursor.moveToNext()) {
                isabnormal = cursor.getString(cursor.getColumnIndex("isabnormal"));
                if (TextUtils.equals("1", isabnormal)) {
                    homeStats.abnormalCount++;
                }
                homeStats.total++;
            }
        } catch (Exception e) {
            FileLogger.logErrorIfNotEmpty("queryHomeNumFaceInfo", e.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return homeStats;
    }

    /**
     * Deletes every row without checking the cache flag, and any database exception reaches the
     * caller. AUTOINCREMENT keeps later _id values above the deleted ones.
     */
    public final void clearFaceInfos() {
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("camera_faceinfo", null, null);
    }

    /**
     * Deletes exactly the rows whose _id is in ids, in one transaction, so records outside the
     * given list stay whatever their _id. An empty list logs and returns.
     */
    public final void deleteFaceInfos(List<Integer> ids) {
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        if (ids.size() <= 0) {
            FileLogger.logErrorIfNotEmpty(TAG, "-deleteIds----size === 0>");
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every delete in the batch.
        db.beginTransaction();
        try {
            long deleteResult = 0;
            // A duplicate id removes its row once; the repeated delete adds 0 to deleteResult.
            for (Integer id : ids) {
                deleteResult += db.delete("camera_faceinfo", "_id=?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            FileLogger.logDebug(TAG, "-deleteIds----result>" + deleteResult);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses only the first list element and deletes every row with _id less than or equal to it.
     * For example, [40, 90] removes all rows up to _id 40 and keeps row 90.
     */
    public final void deleteFaceInfoUpTo(List<Integer> ids) {
        if (dbHelper == null) {
            throw new IllegalArgumentException("please call init first ");
        }
        if (ids.size() <= 0) {
            FileLogger.logErrorIfNotEmpty(TAG, "-deleteIds----size === 0>");
            return;
        }
        try {
            FileLogger.logErrorIfNotEmpty(TAG, "-deleteIds---->id == " + ids.get(0));
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // %d writes the Integer as a plain number, so 40 yields the clause "_id <= 40".
            long deleteResult = db.delete("camera_faceinfo", String.format("%s <= %d", "_id", ids.get(0)), null);
            FileLogger.logDebug(TAG, "-deleteIds----result>" + deleteResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
