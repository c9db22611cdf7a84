/*
 * SQLiteOpenHelper over one table of registered faces, whose file is AppConfig.getDbDir() followed
 * by reg_face.db; the directory is created before the helper opens it. The schema is version 1
 * with an empty onUpgrade. queryAllFaces reads every row in Id order, decodes each feature blob
 * and inserts it into the native feature store under the row id, so loading the list also refills
 * the store that native matching searches.
 */
package cn.zendetia.artosynuvctest3.facecache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.aruvclib.ARNativeHelper;
import cn.zendetia.aruvclib.model.ARUserFace;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Database of the registered faces, table RegFaceData, in AppConfig.getDbDir() (one database per
 * face algorithm version). Each row id is also the face's native feature id and picture name.
 */
public final class FaceDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "reg_face.db";

    public FaceDbHelper(Context context) {
        super(context, dbPath(), null, 1);
    }

    private static String dbPath() {
        // mkdirs runs on every construction; its false result when the directory exists is
        // ignored. The path is plain concatenation, so getDbDir must end with a separator.
        new File(AppConfig.getDbDir()).mkdirs();
        return AppConfig.getDbDir() + DB_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Id is an autoincrement key, so ids are not reused after a delete.
        db.execSQL("create table if not exists RegFaceData (Id integer primary key autoincrement, "
                + "Name text, rsId text, Age integer, Gender integer, Feature blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every registered face, with its stored feature put back into the native feature store under
     * the row id. Gender is stored as M=0, F=1, anything else -1.
     */
    public ArrayList<ARUserFace> queryAllFaces() {
        ArrayList<ARUserFace> faces = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("RegFaceData",
                new String[]{"Id", "Name", "rsId", "Age", "Gender", "Feature"}, null, null, null, null, "Id");
        try {
            while (cursor.moveToNext()) {
                ARUserFace face = new ARUserFace();
                face.id = cursor.getLong(0);
                face.name = cursor.getString(1);
                // A null rsId becomes an empty string, never null.
                face.rsid = cursor.isNull(2) ? "" : cursor.getString(2);
                face.age = cursor.getInt(3);
                int gender = cursor.getInt(4);
                // Any stored value other than 0 or 1, such as -1, gives an empty gender.
                face.gender = gender == 0 ? "M" : (gender == 1 ? "F" : "");
                // The blob holds little-endian 32-bit floats, and the float view keeps that order;
                // a 512-byte blob gives 128 values, and leftover bytes beyond a multiple of 4 are
                // dropped.
                ByteBuffer buffer = ByteBuffer.wrap(cursor.getBlob(5)).order(ByteOrder.LITTLE_ENDIAN);
                float[] feature = new float[buffer.remaining() / 4];
                buffer.asFloatBuffer().get(feature);
                // The row id doubles as the native feature id, so an id returned by the native
                // search maps straight back to this face.
                ARNativeHelper.insertFeatureF(face.id, feature, AppConfig.getInstance().faceAlgVersion);
                faces.add(face);
            }
        } finally {
            cursor.close();
        }
        return faces;
    }
}
