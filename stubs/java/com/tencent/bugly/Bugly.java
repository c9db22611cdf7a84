/*
 * Stand-in for the Bugly crash-report and upgrade service (com.tencent.bugly). The service is not
 * rebuilt: init only records that the app started it; nothing is sent anywhere.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public final class Bugly {
    static String appId;

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean debug) {
        // Only logs here; Bugly starts crash reporting.
        Bugly.appId = appId;
        Log.i("Bugly", "stand-in started for " + appId + " (no reports are sent)");
    }
}
