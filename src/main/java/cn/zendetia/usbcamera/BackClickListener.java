/*
 * Handles the back button by flagging the activity as leaving and then finishing it.
 */
package cn.zendetia.usbcamera;

import android.view.View;

import com.test.log.FileLogger;

final class BackClickListener implements View.OnClickListener {
    final USBCameraActivity activity;

    BackClickListener(USBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FileLogger.logErrorIfNotEmpty("USBCameraActivity", "返回");
        // Set before finish() so that onSurfaceDestroy() skips stopping the preview.
        activity.backPressed=true;
        activity.finish();
    }
}
