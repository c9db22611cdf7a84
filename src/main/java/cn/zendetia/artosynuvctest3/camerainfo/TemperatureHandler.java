/*
 * This main-thread handler reacts only to message code 0 carrying a ThermalData. For such a
 * message, it sends the reading's region id, its max temperature with unit and its flags to
 * FaceInfoManager as strings. Other codes are ignored.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.test.log.FileLogger;

final class TemperatureHandler extends Handler {
    final CameraDataManager dataManager;

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            ThermalData data = (ThermalData) message.obj;
            String regionId = "" + data.visibleRegion.regionId;
            String maxTempText = data.getMaxTempTextWithUnit();
            String flagsText = "" + data.flags;
            FaceInfoManager.getInstance().updateTemperature(regionId, maxTempText, flagsText);
            FileLogger.logDebug("updateTemperature1:", data.toString());
        }
    }

    /**
     * CameraDataManager builds this handler on the main looper, so the FaceInfoManager updates run
     * on the UI thread.
     */
    TemperatureHandler(CameraDataManager cameraDataManager, Looper looper) {
        super(looper);
        this.dataManager = cameraDataManager;
    }
}
