/*
 * Stand-in for Bugly's upgrade check (com.tencent.bugly.beta). No upgrade server is asked, so the
 * check always finds no newer version.
 */
package com.tencent.bugly.beta;

import android.util.Log;

public final class Beta {
    private Beta() {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        // Logs only; Bugly queries its server.
        Log.i("Bugly", "upgrade check (stand-in): no newer version");
    }
}
