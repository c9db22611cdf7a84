/*
 * Receives device events; HidDeviceManager calls it, for replies on the reader thread.
 */
package cn.zendetia.artranslib;

import android.support.annotation.Keep;

@Keep
public interface StatusListener {
    void onStatusChange(DeviceEvent event, String msg, int value);
}
