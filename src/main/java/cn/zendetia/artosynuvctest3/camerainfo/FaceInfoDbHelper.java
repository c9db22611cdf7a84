/*
 * Opens the faceinfo.db SQLite database at schema version 1 and creates the single camera_faceinfo
 * table that FaceInfoManager reads and writes.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final public class FaceInfoDbHelper extends SQLiteOpenHelper {
    public FaceInfoDbHelper(Context context) {
        super(context, "faceinfo.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Every column except _id and dataindex is text, so times and temperatures compare as
        // strings. The tempurature spelling must match the name FaceInfoManager uses.
        db.execSQL("create table if not exists camera_faceinfo (_id integer primary key autoincrement, " +
                "faceid text, " +
                "image_path_face text, " +
                "image_path_video text, " +
                "createtime text, " +
                "tempurature text, " +
                "alarm_threshold text, " +
                "calibration text , " +
                "isabnormal text, " +
                "dataindex integer " +
                ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, and all stored records with it, before recreating it.
        // Raising the version passed to super therefore wipes the data.
        db.execSQL("DROP TABLE IF EXISTS camera_faceinfo");
        onCreate(db);
    }
}
