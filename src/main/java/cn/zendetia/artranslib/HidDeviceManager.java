/*
 * Finds an attached USB device by a fixed vendor and product ID, opens its HID interface through
 * UsbHidTransport, and exchanges framed commands with it. Each command gets a 12-byte command
 * header and is cut into chunks sized from the OUT endpoint, each chunk behind a 36-byte chunk
 * header. Every successful open, here or in UsbPermissionReceiver after a permission grant, starts
 * a HidReadThread that reassembles replies and reports them through the StatusListener. register
 * must run before openDevice, and file transfers run on a separate FileSender thread.
 */
package cn.zendetia.artranslib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

@Keep
public class HidDeviceManager {
    static final String TAG = "";
    /**
     * Only a weak reference is held, so register, unregister and openDevice need the context to
     * still be reachable when they run.
     */
    private WeakReference<Context> contextRef = null;
    UsbManager usbManager;
    UsbDevice usbDevice;
    UsbHidTransport transport;
    private FileSender writeThread = null;
    HidReadThread readThread = null;
    int bufferSize = 1024;
    private final int headerSize = 36;
    /**
     * Chunk space left after the 36-byte chunk header; with the default 1024-byte buffer that is
     * 988, and updateSizes recomputes it from the OUT endpoint.
     */
    private int payloadSize = bufferSize - headerSize;
    /**
     * First 8 bytes of FileSender.headerTemplate, written at the start of every outgoing chunk;
     * HidReadThread checks incoming chunks against the same bytes.
     */
    private byte[] prefix;
    /**
     * Incoming transfer size; HidReadThread sizes its receive buffer from mtuSize and places each
     * received chunk at its index times mtuPayloadSize.
     */
    int mtuSize = 512;
    int mtuPayloadSize = mtuSize - headerSize;
    /**
     * Every payload goes behind this 12-byte command header; the short codes below fill its first
     * two bytes, and HidReadThread dispatches replies on the same codes.
     */
    private final int cmdHeaderSize = 12;
    private final short cmdString = 3;
    private final byte[] stringPrefix;
    private final short cmdGetDeviceInfo = 8;
    private final byte[] deviceInfoPrefix;
    private final short cmdSetInt = 9;
    private final byte[] intPrefix;
    private final short cmdConfig = 10;
    final byte[] configPrefix;
    private final short cmdInit = 0;
    private final short cmdFactorySet = 7;
    /**
     * Created in register and handed to requestPermission, so register must run before openDevice
     * asks for permission.
     */
    private PendingIntent permissionIntent;
    private StatusListener listener = null;

    private final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    public HidDeviceManager(Context context) {
        prefix = Arrays.copyOf(FileSender.headerTemplate, 8);
        stringPrefix = new byte[]{};
        deviceInfoPrefix = new byte[]{};
        intPrefix = new byte[]{};
        // The senders leave the 4 prefix bytes zero, so replies are compared against zeros.
        configPrefix = new byte[4];

        contextRef = new WeakReference<Context>(context);
        transport = new UsbHidTransport();
        writeThread = new FileSender(this);
    }

    public final void setListener(StatusListener listener)
    {
        this.listener = listener;
    }

    final void notifyStatus(DeviceEvent event, String msg, int value)
    {
        if (this.listener == null) {
            return;
        }

        // The listener runs synchronously on the reporting thread, which for device replies is the
        // HidReadThread.
        this.listener.onStatusChange(event, msg, value);
    }

    /**
     * Must run before openDevice and be paired with unregister; it also fetches the UsbManager.
     */
    public final void register() {
        Context context = contextRef.get();

        permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("cn.zendetia.artosynuvctest3.USB_PERMISSION"), 0);

        IntentFilter filter = new IntentFilter("cn.zendetia.artosynuvctest3.USB_PERMISSION");
        context.registerReceiver(permissionReceiver, filter);
        Log.i(TAG, "*************************************register receiver");
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    }

    public final  void unregister() {
        Log.i(TAG,"*************************************unregister receiver");
        contextRef.get().unregisterReceiver(permissionReceiver);

    }

    /**
     * Checks only the attached device list, so it needs no permission and opens nothing; the first
     * vendor and product ID match returns true.
     */
    public static boolean hasTargetDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Collection<UsbDevice> devices = usbManager.getDeviceList().values();

        for (UsbDevice device : devices)
        {
            if (device.getVendorId() == 0x1D6B && device.getProductId() == 0x0102)
            {
                Log.i(TAG, String.format("Get target usb device %4x %4x",
                        device.getVendorId(), device.getProductId()));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when opened, 0 when a permission request was sent and UsbPermissionReceiver will
     * finish the open, -2 when no matching device is attached and -1 when the transport fails to
     * open.
     */
    public final int openDevice() {
        Context context = contextRef.get();

        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Collection<UsbDevice> devices = usbManager.getDeviceList().values();

        boolean found = false;

        for (UsbDevice device : devices) {

            if (device.getVendorId() == 0x1D6B && device.getProductId() == 0x0102) {
                this.usbDevice = device;
                Log.i(TAG, String.format("Get target usb device %4x %4x",
                        device.getVendorId(), device.getProductId()));

                found = true;
                break;
            }
        }

        if (found) {
            if (this.usbManager.hasPermission(usbDevice)) {
                Log.d(TAG, "has permission for hid device");
                // Stops the reader of an earlier open so that only one thread reads the device.
                this.close();

                if (this.transport.open(this.usbManager, this.usbDevice)) {
                    Log.d(TAG, "Open usb success");

                    // Sizes are updated before the reader is created because HidReadThread
                    // allocates its receive buffer from mtuSize.
                    this.updateSizes();

                    this.notifyStatus(DeviceEvent.HID_OPEN_STATUS, "Open usb success", 0);

                    this.readThread = new HidReadThread(this);
                    this.readThread.startReading();

                    return 1;
                }
                else {
                    Log.d(TAG, "Open usb failed");
                    this.notifyStatus(DeviceEvent.HID_OPEN_STATUS, "Open usb failed", 0);
                }
            }
            else {
                Log.d(TAG, "need to request permission for hid device");
                this.usbManager.requestPermission(this.usbDevice, this.permissionIntent);
                return 0;
            }
        } else {
            Log.d(TAG, "no zendetia hid usb device");
            return -2;
        }

        // Reached only when a permitted device was found but the transport failed to open.
        return -1;
    }

    /**
     * Works when nothing is open: a null reader is skipped and the transport close returns early
     * when unopened.
     */
    public final void close()
    {
        if (this.readThread != null)
        {
            this.readThread.stopReading();
            // Waits until the reader has left its last receive before the connection goes.
            if (Thread.currentThread() != this.readThread) {
                try {
                    // Waits at most one second; if the reader is still inside a receive, the
                    // connection is closed anyway.
                    this.readThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        this.transport.close();
    }

    /**
     * A negative size keeps the previous value; an OUT packet size of 512 gives payloadSize 512 -
     * 36 = 476.
     */
    final void updateSizes()
    {
        int outSize = this.transport.getOutMaxPacketSize();
        this.bufferSize = outSize < 0 ? this.bufferSize : outSize;
        this.payloadSize = this.bufferSize - this.headerSize;

        int inSize = this.transport.getInMaxPacketSize();
        this.mtuSize = inSize < 0 ? this.mtuSize : inSize;
        this.mtuPayloadSize = this.mtuSize - this.headerSize;
    }

    public final void sendFirmware(String fileName)
    {
        // Without an open transport no sender thread starts and the listener gets HID_TRANS_STATUS
        // instead.
        if (!this.transport.isOpen())
        {
            this.notifyStatus(DeviceEvent.HID_TRANS_STATUS, "No opened usb device", 0);
            return;
        }

        this.startWrite(0, fileName);
    }

    public final void sendFile(String path)
    {
        if (!this.transport.isOpen())
        {
            this.notifyStatus(DeviceEvent.HID_TRANS_STATUS, "No opened usb device", 0);
            return;
        }

        // Same path as sendFirmware, but with mode 1.
        this.startWrite(1, path);
    }

    private void startWrite(int mode, String fileName)
    {
        // A thread runs only once, so every transfer gets a new sender sized for the open device.
        writeThread = new FileSender(this);
        writeThread.mode = mode;
        writeThread.setFileName(fileName);
        writeThread.start();
    }

    /**
     * An empty command is refused without sending; replies come back as HID_UCMD_RET.
     */
    public final boolean sendStringCommand(String command)
    {
        if (command.isEmpty()) {
            return false;
        }

        byte[] commandBytes = command.getBytes();
        // The text starts at offset 4 in a zero-padded buffer of at least 260 bytes; a 300-byte
        // command gets 304.
        byte[] buffer = new byte[Math.max(256, commandBytes.length) + 4];

        System.arraycopy(this.stringPrefix, 0, buffer, 0, this.stringPrefix.length);
        System.arraycopy(commandBytes, 0, buffer, 4, commandBytes.length);

        return sendPacket(this.cmdString, buffer);
    }

    public final boolean requestDeviceInfo()
    {
        // The payload is empty, so the packet holds only the 12-byte command header; the reply
        // arrives as HID_GIFO_RET.
        return this.sendPacket(this.cmdGetDeviceInfo, deviceInfoPrefix);
    }

    public final boolean sendInt(int value)
    {
        byte[] buffer = new byte[8];
        System.arraycopy(intPrefix, 0, buffer, 0, intPrefix.length);
        ByteUtils.putInt(buffer, 4, value);
        return this.sendPacket(this.cmdSetInt, buffer);
    }

    /**
     * Sends two packets under one command code: a 12-byte descriptor with the zero prefix, cmd and
     * content length, then the content; null content sends only the descriptor with length 0, and
     * a failed descriptor stops the content.
     */
    public final boolean sendConfig(int cmd, byte[] content)
    {
        byte[] buffer = new byte[12];

        int length = 0;
        if (content != null)
        {
            length = content.length;
        }

        System.arraycopy(this.configPrefix, 0, buffer, 0, this.configPrefix.length);
        ByteUtils.putInt(buffer, 4, cmd);
        ByteUtils.putInt(buffer, 8, length);

        if (!sendPacket(this.cmdConfig, buffer))
        {
            return false;
        }

        if (content == null)
        {
            return true;
        }

        return sendPacket(this.cmdConfig, content);
    }

    public final boolean sendInit()
    {
        // Command 0 with an empty payload; replies under command 0 are reported as
        // HID_UPGRADE_STATUS.
        return this.sendPacket(this.cmdInit, new byte[]{});
    }

    public final boolean getRotation()
    {
        return this.sendPacket(this.cmdFactorySet, new byte[]{0, 3});
    }

    public final boolean setRotation(int rotation) {
        // The cast keeps only the low 8 bits of rotation, so 256 is sent as 0.
        return this.sendPacket(this.cmdFactorySet, new byte[]{1, 3, (byte) rotation});
    }

    // Wraps the payload in a command header and sends it split into chunks, each with an MTU header.
    private boolean sendPacket(short cmd, byte[] payload)
    {
        int length = cmdHeaderSize + payload.length;

        byte[] sendBuffer = new byte[length];
        Arrays.fill(sendBuffer, (byte)0);

        // Command header: code at 0, header size 12 at 2, payload length at 4, bytes 8 to 11 left
        // zero.
        ByteUtils.putShort(sendBuffer, 0, cmd);
        ByteUtils.putShort(sendBuffer, 2, this.cmdHeaderSize);
        ByteUtils.putInt(sendBuffer, 4, payload.length);
        System.arraycopy(payload, 0, sendBuffer, cmdHeaderSize, payload.length);

        // Ceiling division; with payloadSize 988 and a 2000-byte payload, length 2012 gives (2012
        // + 987) / 988 = 3 chunks, and an empty payload still makes one chunk.
        int packetCount = (length + payloadSize - 1) / payloadSize;
        int offset = 0;

        byte[] buffer = new byte[bufferSize];

        for (int i = 0; i < packetCount; i++)
        {
            Arrays.fill(buffer, (byte)0);

            int chunkLength;

            if (i == packetCount - 1) {
                // The last chunk carries the remainder; in the example above 2012 - 988 * 2 = 36.
                chunkLength = length - (payloadSize * (packetCount - 1));
            }
            else {
                chunkLength = payloadSize;
            }

            System.arraycopy(sendBuffer, offset, buffer, headerSize, chunkLength);

            System.arraycopy(prefix, 0, buffer, 0, prefix.length);

            offset += chunkLength;

            // Chunk header after the 8-byte prefix: header size, total length, chunk length, chunk
            // count and chunk index at offsets 8 to 24, then the flag at 28.
            int tmpOffset = prefix.length;
            ByteUtils.putInt(buffer, tmpOffset, headerSize);
            tmpOffset += 4;
            ByteUtils.putInt(buffer, tmpOffset, length);
            tmpOffset += 4;
            ByteUtils.putInt(buffer, tmpOffset, chunkLength);
            tmpOffset += 4;
            ByteUtils.putInt(buffer, tmpOffset, packetCount);
            tmpOffset += 4;
            ByteUtils.putInt(buffer, tmpOffset, i);
            tmpOffset += 4;
            // HidReadThread drops chunks whose flag byte is not 1; skipping 4 bytes leaves 29 to
            // 31 zero and hands offset 32 to putChecksum.
            buffer[tmpOffset] = 1;
            tmpOffset += 4;
            ByteUtils.putChecksum(buffer, chunkLength, tmpOffset);

            // Only the header and chunk bytes are sent, not the whole buffer; a short write ends
            // the loop and later chunks are never sent.
            if (transport.send(buffer, chunkLength + headerSize) != chunkLength + headerSize)
            {
                return false;
            }
        }
        return true;
    }
}
