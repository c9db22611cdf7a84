/*
 * Singleton front for the SDK: startServer hands the native engine a callback adapter, initDb
 * builds the PersonDbManager that caches persons for identify, and release tears both down. Every
 * database method returns null or 0 until initDb has run, and again after release until initDb
 * runs once more.
 */
package cn.quavovik.faceserver;

import android.content.Context;

import java.util.List;

public final class FaceServerManager {

    private static final FaceServerManager instance = new FaceServerManager();
    private PersonDbManager dbManager;

    private FaceServerManager() {
    }

    public static FaceServerManager getInstance() {
        return instance;
    }

    /**
     * @brief 启动人脸识别sdk
     * @param binPath 授权和模型存储路径:指定存储路径的目录
     * @param listener 初始化完成后回调接
     */
    public final int startServer(String binPath, int mode, InitListener listener, String version, String brivers, String jsonFeatureData, String dbPath, String serialNumber) {
        long result = FaceServer.initServer(binPath, mode, new NativeCallbackAdapter(this, listener), version, brivers, serialNumber, jsonFeatureData, dbPath);
        // The native long status is narrowed to int for the caller.
        return (int)result;
    }

    /**
     * @brief 初始化db,所有加入到数据库中的人都会参与比较
     * @param context  上下文环境
     */
    public final void initDb(Context context) {
        // Repeated calls keep the first manager, so the cache is not reloaded until release clears
        // it.
        if (dbManager == null){
            dbManager = new PersonDbManager(context);
        }
    }

    public static String getErrorMessage(int errorId) {
        return FaceServer.getErrorMsg(errorId);
    }

    /**
     * @brief 释放sdk
     */
    public final void release() {
        FaceServer.unInitServer();
        if (dbManager != null) {
            dbManager.clear();
            dbManager = null;
        }
    }

    /**
     * @brief 用于添加到数据库中人脸比对
     * @param feature 人脸属性数据
     * @return Person 最相似的人脸
     */
    public final Person identify(float[] feature) {
        if (dbManager != null) {
            return dbManager.identify(feature);
        }
        return null;
    }


    public final int getPersonCount() {
        if (dbManager != null) {
            // Reads the database, not the in-memory cache, so the count can differ from what
            // identify searches.
            return PersonDbManager.countPersons();
        }
        return 0;
    }


    public final List<Person> getAllPersons() {
        if (dbManager != null) {
            return PersonDbManager.listPersons();
        }
        return null;
    }

}
