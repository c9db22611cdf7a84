/*
 * Finishes the open that HidDeviceManager.openDevice had to defer: on a granted permission with a
 * device it repeats openDevice's sequence of closing the old reader and connection, opening the
 * transport, updating sizes and starting a new HidReadThread. A denial is reported as
 * HID_OPEN_STATUS.
 */
package cn.zendetia.artranslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

final class UsbPermissionReceiver extends BroadcastReceiver {
    final HidDeviceManager manager;

    UsbPermissionReceiver(HidDeviceManager hidDeviceManager) {
        super();
        this.manager = hidDeviceManager;
    }

    public final void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored; only the action register subscribes to is handled.
        if ("cn.zendetia.artosynuvctest3.USB_PERMISSION".equals(intent.getAction())) {
            // The lock only orders calls on this receiver; openDevice does not take it.
            synchronized (this) {
                // The keys are the values of UsbManager.EXTRA_DEVICE and EXTRA_PERMISSION.
                UsbDevice device = intent.getParcelableExtra("device");

                if (intent.getBooleanExtra("permission", false)) {
                    // A grant without a device does nothing and sends no event.
                    if (device != null) {
                        this.manager.usbDevice = device;
                        // Stops the reader of an earlier open so that only one thread reads the device.
                        this.manager.close();

                        if (this.manager.transport.open(this.manager.usbManager, this.manager.usbDevice)) {
                            Log.d(HidDeviceManager.TAG, "Open usb success");
                            this.manager.updateSizes();

                            this.manager.notifyStatus(DeviceEvent.HID_OPEN_STATUS, "Open usb success", 0);

                            this.manager.readThread = new HidReadThread(this.manager);
                            this.manager.readThread.startReading();
                        }
                        else {
                            Log.d(HidDeviceManager.TAG, "Open usb failed");
                            this.manager.notifyStatus(DeviceEvent.HID_OPEN_STATUS, "Open usb failed", 0);
                        }
                    }
                }
                else {
                    Log.d(HidDeviceManager.TAG, String.format("permission denied for device %s", device));
                    this.manager.notifyStatus(DeviceEvent.HID_OPEN_STATUS, "Permission denied for usb device", 0);
                }
            }
        }
    }
}
