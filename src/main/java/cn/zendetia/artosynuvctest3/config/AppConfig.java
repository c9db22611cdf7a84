/*
 * Holds settings for the whole process in a lazily created singleton covering face recognition,
 * camera, upload and cloud options. load fills it from the "DemoPrefsFile" preferences, and save
 * writes the same keys back. Static path constants place all data under external storage.
 * faceAlgVersion selects which picture and database folders are used and which feature length
 * applies. ensureDirs creates every folder up front so that callers can write to them without
 * checking first.
 */
package cn.zendetia.artosynuvctest3.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public final class AppConfig implements Serializable {
    /**
     * Root of every other folder except exportDir, which sits directly on external storage. Each
     * path ends with "/" so file names can be appended.
     */
    public static final String dataDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/ar_face_data/");
    /**
     * captureDir and logDir build on dataDir. The private picDir, pic2Dir, dbDir and db2Dir are
     * reached only through getPicDir, getDbDir and ensureDirs.
     */
    public static final String captureDir = (dataDir + "ar_face_capture/");
    public static final String exportDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/FS256_export/");
    public static final String logDir = (dataDir + "log/");
    /**
     * Created on the first getInstance call. load and save use it directly, so getInstance must
     * run before either of them.
     */
    private static AppConfig instance = null;
    private static final String picDir = (dataDir + "ar_face_pic/");
    public boolean autoOpenHid = true;
    public float featureThreshold = 0.4f;
    public String devUuid = "";
    public String devPosition = "";
    public boolean useNativeDraw = true;
    public boolean isPortrait = false;
    public boolean captureFace = true;
    public boolean liveDetect = false;
    public boolean showFaceInfo = true;
    public boolean uploadFace = false;
    public String uploadAddress = "";
    public int faceMatchMode = 0;
    public boolean cloudMode = false;
    public String appKey = "YOUR_APP_KEY";
    public String appSecret = "YOUR_APP_SECRET";
    public String cloudServerAddr = "203.0.113.10";
    public int cloudServerPort = 12002;
    public String cusUid = "";
    public int useCamDetectFace = 1;
    public int cameraResolution = 4;
    public int cameraFps = 1;
    public boolean isCheckJpeg = false;
    public int faceAlgVersion = 0;

    /**
     * debugEnabled, enableTrace and remark have no keys in load or save, so each run starts with
     * the values set here.
     */
    public boolean debugEnabled = false;
    public boolean enableTrace = false;
    public boolean enableArcode = false;
    public boolean isUvcLiveness = false;
    public String remark = "";

    private static final String pic2Dir = (dataDir + "ar_face_pic2/");

    private static final String dbDir = (dataDir + "ar_face_db/");
    private static final String db2Dir = (dataDir + "ar_face_db2/");



    /**
     * Returns the single instance, creating it with the field defaults on the first call; every
     * later call returns the same object.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
    }

    /**
     * Each key falls back to the field's current value, so a missing key leaves that field
     * unchanged and calling load twice is harmless.
     */
    public static void load(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("DemoPrefsFile", Context.MODE_PRIVATE);
        instance.featureThreshold = sp.getFloat("feature_threshold", instance.featureThreshold);
        instance.devUuid = sp.getString("dev_uuid", instance.devUuid);
        instance.devPosition = sp.getString("dev_position", instance.devPosition);
        instance.useNativeDraw = sp.getBoolean("use_nativedraw", instance.useNativeDraw);
        instance.isPortrait = sp.getBoolean("is_portrait", instance.isPortrait);
        instance.captureFace = sp.getBoolean("capture_face", instance.captureFace);
        instance.faceMatchMode = sp.getInt("face_match_mode", instance.faceMatchMode);
        instance.liveDetect = sp.getBoolean("live_detect", instance.liveDetect);
        instance.uploadFace = sp.getBoolean("upload_face", instance.uploadFace);
        instance.uploadAddress = sp.getString("upload_address", instance.uploadAddress);
        instance.cloudMode = sp.getBoolean("cloud_mode", instance.cloudMode);
        instance.appKey = sp.getString("app_key", instance.appKey);
        instance.appSecret = sp.getString("app_secret", instance.appSecret);
        instance.cusUid = sp.getString("cus_uid", instance.cusUid);
        instance.showFaceInfo = sp.getBoolean("show_faceinfo", instance.showFaceInfo);
        instance.useCamDetectFace = sp.getInt("use_camdetectface", instance.useCamDetectFace);
        instance.cloudServerAddr = sp.getString("cloud_server_addr", instance.cloudServerAddr);
        instance.cloudServerPort = sp.getInt("cloud_server_port", instance.cloudServerPort);
        instance.cameraResolution = sp.getInt("camera_resolution", instance.cameraResolution);
        instance.cameraFps = sp.getInt("camera_fps", instance.cameraFps);
        instance.isCheckJpeg = sp.getBoolean("is_check_jpeg", instance.isCheckJpeg);
        instance.enableArcode = sp.getBoolean("enable_arcode", instance.enableArcode);
        instance.isUvcLiveness = sp.getBoolean("is_uvc_liveness", instance.isUvcLiveness);
        instance.autoOpenHid = sp.getBoolean("auto_open_hid", instance.autoOpenHid);
        instance.faceAlgVersion = sp.getInt("face_alg_version", instance.faceAlgVersion);
    }

    /**
     * Writes one key for every field that load reads, using the same names. apply updates the
     * in-memory preferences at once and stores them to disk asynchronously.
     */
    public static void save(Context ctx) {
        SharedPreferences.Editor ed = ctx.getSharedPreferences("DemoPrefsFile", Context.MODE_PRIVATE).edit();
        ed.putFloat("feature_threshold", instance.featureThreshold);
        ed.putString("dev_uuid", instance.devUuid);
        ed.putString("dev_position", instance.devPosition);
        ed.putBoolean("use_nativedraw", instance.useNativeDraw);
        ed.putBoolean("is_portrait", instance.isPortrait);
        ed.putBoolean("capture_face", instance.captureFace);
        ed.putInt("face_match_mode", instance.faceMatchMode);
        ed.putBoolean("live_detect", instance.liveDetect);
        ed.putBoolean("upload_face", instance.uploadFace);
        ed.putString("upload_address", instance.uploadAddress);
        ed.putBoolean("cloud_mode", instance.cloudMode);
        ed.putString("app_key", instance.appKey);
        ed.putString("app_secret", instance.appSecret);
        ed.putString("cus_uid", instance.cusUid);
        ed.putBoolean("show_faceinfo", instance.showFaceInfo);
        ed.putInt("use_camdetectface", instance.useCamDetectFace);
        ed.putString("cloud_server_addr", instance.cloudServerAddr);
        ed.putInt("cloud_server_port", instance.cloudServerPort);
        ed.putInt("camera_resolution", instance.cameraResolution);
        ed.putInt("camera_fps", instance.cameraFps);
        ed.putBoolean("is_check_jpeg", instance.isCheckJpeg);
        ed.putBoolean("enable_arcode", instance.enableArcode);
        ed.putBoolean("is_uvc_liveness", instance.isUvcLiveness);
        ed.putBoolean("auto_open_hid", instance.autoOpenHid);
        ed.putInt("face_alg_version", instance.faceAlgVersion);
        ed.apply();
    }

    /**
     * faceAlgVersion 0 gives ar_face_db/; any other value, for example 1, gives ar_face_db2/.
     */
    public static String getDbDir () {
        if (getInstance().faceAlgVersion == 0) {
            return dbDir;
        } else {
            return db2Dir;
        }
    }

    /**
     * Creates the data root, both picture folders and both database folders whatever the algorithm
     * version, plus the capture, export and log folders. Folders that already exist are left as
     * they are, and mkdirs also creates any missing parents.
     */
    public static void ensureDirs() {
        File dir = new File(dataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(picDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(captureDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(pic2Dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(db2Dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(exportDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Makes the same choice as getDbDir: version 0 gives ar_face_pic/, and any other version gives
     * ar_face_pic2/.
     */
    public static String getPicDir() {
        if (getInstance().faceAlgVersion == 0) {
            return picDir;
        } else {
            return pic2Dir;
        }
    }

    // feature length depends on the face algorithm version
    public static final int getFeatureSize() {
        // Version 0 gives 512 and any other version gives 256, in step with the picture and
        // database folders chosen by the same field.
        if (getInstance().faceAlgVersion == 0) {
            return 512;
        } else {
            return 256;
        }
    }
}
