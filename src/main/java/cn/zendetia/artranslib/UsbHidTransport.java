/*
 * Wraps one Android USB connection to a device's HID interface: open finds the interface and its
 * IN and OUT endpoints and claims it, and send and receive run bulk transfers with a 200 ms
 * timeout. HidDeviceManager owns the instance; the reader thread calls receive while the command
 * methods and the sender call send. Whether it is open is judged from the connection's file
 * descriptor.
 */
package cn.zendetia.artranslib;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

class UsbHidTransport
{
    private UsbManager manager;
    private UsbDevice device;
    private UsbInterface hidInterface;
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    public static final String TAG = "";

    public final Boolean isOpen() {
        if (connection != null && connection.getFileDescriptor() != -1)
        {
            return true;
        }
        return false;
    }

    public final Boolean open(UsbManager manager, UsbDevice device)
    {
        // Closing first releases any earlier interface, so open can be called again on a used
        // instance.
        close();

        if (manager == null)
        {
            Log.i(TAG, "manager is null");
            return false;
        }
        if (device == null)
        {
            Log.i(TAG, "device is null");
            return false;
        }

        this.manager = manager;
        this.device = device;
        this.hidInterface = null;

        Log.i(TAG, String.format("interface num: %d", device.getInterfaceCount()));

        for (int index = 0; index < device.getInterfaceCount(); index++)
        {
            UsbInterface usbInterface;
            usbInterface = device.getInterface(index);

            // If several interfaces are HID class, the last one wins.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID)
            {
                Log.i(TAG, String.format("Get HID interface"));
                hidInterface = usbInterface;
            }
        }

        if (hidInterface == null) {
            return false;
        }

        for (int index = 0; index < hidInterface.getEndpointCount(); index++)
        {
            UsbEndpoint endpoint;
            endpoint = hidInterface.getEndpoint(index);

            // Likewise the last IN and last OUT endpoint found are kept.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
            {
                Log.i(TAG, String.format("Get IN endpoint"));
                inEndpoint = endpoint;
            }
            else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
            {
                Log.i(TAG, String.format("Get OUT endpoint"));
                outEndpoint = endpoint;
            }
        }

        this.connection = this.manager.openDevice(this.device);

        if (connection == null)
        {
            Log.i(TAG, "Open usb device failed");
            return false;
        }
        Log.i(TAG, "Open usb device success");

        // Passing true lets Android detach a kernel driver bound to the interface.
        if(connection.claimInterface(this.hidInterface, true))
        {
            Log.i(TAG, "Calim interface success");
            return true;
        }

        Log.i(TAG, "Calim interface failed");
        // A connection whose interface cannot be claimed is closed before returning false.
        connection.close();

        return false;
    }

    public final void close()
    {
        if (!this.isOpen()) {
            return;
        }

        this.connection.releaseInterface(this.hidInterface);
        this.connection.close();
    }

    public final int getInMaxPacketSize()
    {
        // -1 tells updateSizes to keep its previous sizes.
        if (this.isOpen() && this.inEndpoint != null) {
            return this.inEndpoint.getMaxPacketSize();
        }
        return -1;
    }

    public final int getOutMaxPacketSize()
    {
        if (this.isOpen() && this.outEndpoint != null){
            return this.outEndpoint.getMaxPacketSize();
        }
        return -1;
    }

    public final int send(byte[] buffer, int length)
    {
        // -2 means never opened, distinct from the negative results bulkTransfer itself returns.
        if (this.connection == null) {
            return -2;
        }

        int sent = -1;
        int times = 0;

        // Retry the transfer until the whole buffer is written, at most 9 attempts.
        while (true) {
            times += 1;
            // The check comes before the transfer, so times 1 to 9 each try once; with the 200 ms
            // timeout a dead link blocks for about 1.8 s.
            if (times == 10) {
                break;
            }

            sent = connection.bulkTransfer(this.outEndpoint, buffer, length, 200);

            if (sent == length) {
                break;
            }

            Log.i(TAG, String.format("bulk transfer try: %d", times));
        }
        // Returns the last attempt's result, so callers compare it with length.
        return sent;
    }

    public final int receive(byte[] buffer)
    {
        if (!this.isOpen()) {
            return -1;
        }

        // Reads at most buffer.length bytes; the timeout lets the reader loop check its stop flag
        // regularly.
        return this.connection.bulkTransfer(this.inEndpoint, buffer, buffer.length, 200);
    }
}
