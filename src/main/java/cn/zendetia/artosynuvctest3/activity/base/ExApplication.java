/*
 * Sets up the process and holds shared settings. onCreate starts Bugly, prepares FaceIdCreate and
 * FaceInfoManager, opens SharedPrefs and loads the temperature type, then publishes itself through
 * a static instance. Static helpers read camera-related flags from SharedPrefs, and nextCacheDir
 * hands out capture directories that rotate to a fresh UUID-named folder.
 */
package cn.zendetia.artosynuvctest3.activity.base;

import android.app.Application;
import android.content.Context;

import cn.zendetia.artosynuvctest3.camerainfo.FaceInfoManager;
import cn.zendetia.artosynuvctest3.config.AppConfig;
import cn.zendetia.artosynuvctest3.util.SharedPrefs;
import cn.zendetia.aruvclib.util.FaceIdCreate;

import com.tencent.bugly.Bugly;

import java.io.File;
import java.util.UUID;

public class ExApplication extends Application {
    public static ExApplication instance;
    int temperatureType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        FaceIdCreate.getInstance();
        FaceInfoManager.getInstance().init(this);
        SharedPrefs.getInstance(this);
        temperatureType = SharedPrefs.getInt("temperature_type", 0);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static ExApplication getInstance() {
        return instance;
    }


    public final int getTemperatureType() {
        return temperatureType;
    }

    /**
     * Changes only the in-memory value; nothing here writes it back to the "temperature_type"
     * preference.
     */
    public final void setTemperatureType(int temperatureType) {
        this.temperatureType = temperatureType;
    }

    public static boolean isCameraCacheEnabled() {
        // Depends on instance, which is null until onCreate has run; the flag defaults to true
        // when unset.
        SharedPrefs.getInstance(instance);
        return SharedPrefs.getBoolean("key_camera_cache", true);
    }

    public static boolean isArMaskAeEnabled() {
        SharedPrefs.getInstance(instance);
        return SharedPrefs.getBoolean("ar_mask_ae", true);
    }

    /**
     * Because the counter starts at 600 rather than 0, the first 401 calls return captureDir
     * itself; the 402nd creates a UUID folder, and each folder after that serves 1001 calls.
     */
    int fileCounter = 600;
    String cacheDir = AppConfig.captureDir;

    public final String nextCacheDir() {
        if (fileCounter > 1000) {
            // After more than 1000 calls, switch to a new UUID directory
            File uuidDir = new File(AppConfig.captureDir + UUID.randomUUID().toString() + "/");
            if (!uuidDir.exists()) {
                uuidDir.mkdirs();
            }
            cacheDir = uuidDir.getAbsolutePath();
            fileCounter = 0;
        }
        fileCounter++;
        return cacheDir;
    }
}
