/*
 * Stand-in for the device-connection listener of the thermal UVC camera library (com.jiangdg.a.d,
 * not served by any registry). Only the members the app implements. The stand-in helper
 * com.jiangdg.a.a_2 calls them on the main thread.
 */
package com.jiangdg.a;

import android.hardware.usb.UsbDevice;

public interface d {
    /** A camera device is attached (also for one already present when c() registers). */
    void a();

    /** The device was detached. */
    void a(UsbDevice device);

    /** The device is connected: the camera is open and previewing. */
    void b(UsbDevice device);

    /** Connecting failed (e.g. USB permission refused). */
    void c(UsbDevice device);
}
