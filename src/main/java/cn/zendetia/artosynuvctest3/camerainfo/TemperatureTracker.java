/*
 * Caches a thermal reading for each face region, keyed by region id, and merges repeat readings so
 * the stored maximum only rises. recentIds keeps the ids in use order and bounds the cache.
 * latestByFace holds the last merged object, while rawByFace holds the first object seen for an
 * id, with its max fields kept in step. Every public method locks on lock. Higher readings are
 * pushed to FaceInfoManager, and each add notifies the listener.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import cn.zendetia.aruvclib.ARCommon;
import com.test.log.FileLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public final class TemperatureTracker {
    private int maxSize;
    private ArrayBlockingQueue<ARCommon.CustomData> customDataQueue;
    private Object lock;
    private LinkedList<Integer> recentIds;
    private Map<Integer, ThermalData> latestByFace;
    private Map<Integer, ThermalData> rawByFace;

    public final void addTemperature(ThermalData data) {
        synchronized (lock) {
            int id = data.visibleRegion.regionId;
            if (recentIds.contains(id)) {
                // Integer.valueOf makes this a removal by value; remove(int) would remove by
                // index.
                recentIds.remove(Integer.valueOf(id));
                // Move to most recent end
                recentIds.add(id);
                updateTemperature(id, data);
                FileLogger.logDebug(CameraDataManager.TAG, "onNewTempurateReceived: ---1>" + data.toString());
                if (CameraDataManager.temperatureListener != null) {
                    CameraDataManager.temperatureListener.onTemperatureUpdated();
                }
            } else {
                // Eviction happens only when the size already exceeds 20, so up to 21 ids are
                // kept. At 21 ids, the oldest is removed and the new one brings the count back to
                // 21.
                if (recentIds.size() > maxSize) {
                    int removeId = (recentIds.get(0));
                    latestByFace.remove(removeId);
                    rawByFace.remove(removeId);
                    recentIds.remove(0);
                }
                recentIds.add(id);
                // rawByFace has no entry for this id yet, so updateTemperature skips the raw copy.
                // The puts below then store this same object as both the latest and the raw entry.
                updateTemperature(id, data);
                latestByFace.put(id, data);
                rawByFace.put(id, data);
                FileLogger.logDebug(CameraDataManager.TAG, "onNewTempurateReceived: --->" + data.toString());

                if (CameraDataManager.temperatureListener != null) {
                    CameraDataManager.temperatureListener.onTemperatureReceived(data);
                }
            }
        }
    }

    private void updateTemperature(int id, ThermalData newData) {
        FileLogger.logDebug(CameraDataManager.TAG, "updateTemperature: ---->" + id + "----" + newData.toString());
        boolean isNewHigher = false;
        if (latestByFace.containsKey(id)) {
            ThermalData cacheData = latestByFace.get(id);

            // This is evaluated before the merge below, so it tests the incoming reading itself.
            // It is true only when that reading is higher than the cached one and above 0 °C.
            isNewHigher = cacheData != null && newData.getMaxTempCelsius() > cacheData.getMaxTempCelsius() && newData.getMaxTempCelsius() > 0;
            double cacheTemp = cacheData.getMaxTempCelsius();
            double rectTemp = newData.getMaxTempCelsius();
            // Each field takes the larger value on its own. For example, cached col 10, row 5 and
            // new col 8, row 9 give col 10, row 9.
            newData.flags = Math.max(cacheData.flags, newData.flags);
            newData.maxTemp = Math.max(cacheData.maxTemp, newData.maxTemp);
            newData.maxTempCol = Math.max(cacheData.maxTempCol, newData.maxTempCol);
            newData.maxTempRow = Math.max(cacheData.maxTempRow, newData.maxTempRow);
            if (isNewHigher) {
                FileLogger.logDebug(CameraDataManager.TAG, "updateTemperature1: ---->" + id + "==rect==" + rectTemp + "--cache--" + cacheTemp);

                String maxTempText = newData.getMaxTempTextWithUnit();
                String flagsText = "" + newData.flags;
                FaceInfoManager.getInstance().updateTemperature("" + id, maxTempText, flagsText);
            }
        } else {
            // The first reading for an id is always reported.
            String maxTempText = newData.getMaxTempTextWithUnit();
            String flagsText = "" + newData.flags;
            FaceInfoManager.getInstance().updateTemperature("" + id, maxTempText, flagsText);
        }
        latestByFace.put(id, newData);
        // The call goes back through the singleton. When this is the singleton's tracker, the lock
        // is already held, but synchronized is reentrant, so the call does not block.
        ThermalData sharedData = CameraDataManager.getInstance().getRawTemperature(id);
        if (sharedData != null) {
            sharedData.maxTemp = newData.maxTemp;
            sharedData.maxTempCol = newData.maxTempCol;
            sharedData.maxTempRow = newData.maxTempRow;
        }
    }

    /**
     * Returns null for ids that were evicted from recentIds or never entered it.
     */
    public final ThermalData getTemperature(int id) {
        synchronized (lock) {
            if (recentIds.contains(id)) {
                return latestByFace.get(id);
            }
            return null;
        }
    }

    public final ThermalData getRawTemperature(int id) {
        synchronized (lock) {
            if (recentIds.contains(id)) {
                return rawByFace.get(id);
            }
            return null;
        }
    }

    public TemperatureTracker() {
        maxSize = 20;
        customDataQueue = new ArrayBlockingQueue<>(2);
        lock = new Object();
        recentIds = new LinkedList<>();
        latestByFace = new HashMap<>();
        rawByFace = new HashMap<>();
    }
}
