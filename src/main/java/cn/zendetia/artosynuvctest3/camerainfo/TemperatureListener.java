/*
 * TemperatureTracker calls onTemperatureReceived for a new region id and onTemperatureUpdated for
 * a known one.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

public interface TemperatureListener {

    // 温度更新时接口回调
    void onTemperatureReceived(ThermalData data);

    void onTemperatureUpdated();
}
