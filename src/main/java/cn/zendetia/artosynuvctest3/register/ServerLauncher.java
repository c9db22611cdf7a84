/*
 * Constructing a ServerLauncher creates a FaceServer bound to this launcher, starts it, and logs
 * the outcome through FileLogger. An IOException from creating or starting the server is printed
 * and logged, and the constructor then returns without logging success.
 */
package cn.zendetia.artosynuvctest3.register;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.test.log.FileLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ServerLauncher {

    static final String TAG = "ServerLauncher";
    private WeakReference<Context> contextRef = null;
    /**
     * Excluding only TRANSIENT replaces Gson's default of skipping both transient and static
     * fields, so static fields are serialized too.
     */
    com.google.gson.Gson gson = new GsonBuilder().excludeFieldsWithModifiers(java.lang.reflect.Modifier.TRANSIENT).create();
    RegisterHelper manager = RegisterHelper.getInstance();
    private FaceServer server;
    public ServerLauncher(){

        try {
            server = new FaceServer(this);
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
            FileLogger.logWarn(TAG, "server start failed");
            return;
        }
        FileLogger.logWarn(TAG, "server start success");
    }

}
