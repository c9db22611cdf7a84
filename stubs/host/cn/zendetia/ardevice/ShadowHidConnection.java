/*
 * Stand-in for the USB driver under android.hardware.usb.UsbDeviceConnection (a Robolectric
 * shadow): a connection opened on the FakeArDevice passes its bulk transfers to that device, OUT
 * endpoint -> FakeArDevice.write, IN endpoint -> FakeArDevice.read (waits up to the timeout).
 * Interface claim/release succeed for the device's HID interface; after close() the file
 * descriptor is -1 and every transfer fails with -1; on an unplugged device transfers time out.
 * Registered in robolectric.properties.
 */
package cn.zendetia.ardevice;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowHidConnection {
    @RealObject
    private UsbDeviceConnection realConnection;
    private volatile boolean closed = false;

    /** The device this connection was opened on; a device plugged in later is another one. */
    private FakeArDevice openedOn;

    private FakeArDevice device() {
        UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
        FakeArDevice attached = FakeArDevice.of(usbDevice);
        if (openedOn == null) {
            openedOn = attached;
        }
        return attached == openedOn ? attached : null;
    }

    @Implementation
    protected int getFileDescriptor() {
        // A fixed 3 while open, not a real descriptor such as an Android connection returns.
        return closed ? -1 : 3;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        FakeArDevice device = device();
        // The force flag is ignored and only HID interfaces can be claimed, whereas Android lets
        // any interface of the device be claimed.
        return !closed && device != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return !closed;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        FakeArDevice device = device();
        if (closed) {
            return -1;
        }
        if (device == null) {
            // unplugged: the transfer times out
            try {
                // A timeout of 0 returns at once here, whereas Android treats 0 as waiting without
                // limit.
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return device.write(buffer, offset, length);
        }
        return device.read(buffer, offset, length, timeout);
    }

    @Resetter
    public static void reset() {
        FakeArDevice.reset();
    }
}
