/*
 * Reads the device's IN endpoint in a loop, checks each transfer's 36-byte chunk header and
 * checksum, and copies chunks into a message buffer. When the final chunk arrives it decodes the
 * 12-byte command header and reports the reply through the manager's listener by command code. It
 * shares the manager's transport and takes mtuSize and mtuPayloadSize from it, so the manager runs
 * updateSizes before starting it. Malformed transfers are logged and skipped rather than stopping
 * the loop; only stopReading ends it.
 */
package cn.zendetia.artranslib;

import android.util.Log;

import java.util.Arrays;

final class HidReadThread extends Thread {
    final HidDeviceManager owner;
    /**
     * Must equal the manager's chunk prefix, since both copy the first 8 bytes of
     * FileSender.headerTemplate.
     */
    private byte[] expectedMagic;
    /**
     * Both headers are refilled in place for every transfer and touched only by this thread.
     */
    private final MtuHeader mtuHeader;
    private final PayloadHeader payloadHeader;
    /**
     * Message being rebuilt; while null, chunks are dropped until a chunk with index 0 starts a
     * new message.
     */
    private byte[] assembled;
    /**
     * Volatile because stopReading runs on another thread and the loop must see the change.
     */
    private volatile boolean running = false;

    HidReadThread(HidDeviceManager hidDeviceManager) {
        super();
        this.expectedMagic = Arrays.copyOf(FileSender.headerTemplate, 8);
        this.owner = hidDeviceManager;
        this.mtuHeader = new MtuHeader(this.owner);
        this.payloadHeader = new PayloadHeader(this.owner);
    }

    /**
     * The flag is set before start so the loop does not exit at once; like any Thread, an instance
     * can be started only once.
     */
    final void startReading() {
        this.running = true;
        this.start();
    }

    /**
     * Does not interrupt; the loop ends after the current receive returns, within its 200 ms
     * timeout.
     */
    final void stopReading() {
        this.running = false;
    }

    @Override
    public final void run() {
        // Sized once from mtuSize, so updateSizes must have run before the thread starts.
        byte[] buffer = new byte[this.owner.mtuSize];

        while (this.running) {
            int len = this.owner.transport.receive(buffer);

            // A timeout or a closed transport yields no data, and the loop simply polls again.
            if (len <= 0) {
                continue;
            }

            if (len < 36) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error len(not enough for mtu header):%d", len));
                continue;
            }

            // Header layout: magic 0-7, header size 8, total length 12, chunk length 16, chunk
            // count 20, chunk index 24, flag 28, reserved 29-31, checksum after that.
            System.arraycopy(buffer, 0, this.mtuHeader.magic, 0, 8);

            this.mtuHeader.headerSize = ByteUtils.getInt(buffer, 8);
            this.mtuHeader.totalLength = ByteUtils.getInt(buffer, 12);
            this.mtuHeader.chunkLength = ByteUtils.getInt(buffer, 16);
            this.mtuHeader.chunkCount = ByteUtils.getInt(buffer, 20);
            this.mtuHeader.chunkIndex = ByteUtils.getInt(buffer, 24);

            this.mtuHeader.protocolFlag = buffer[28];

            System.arraycopy(buffer, 29, this.mtuHeader.reserved, 0, 3);
            this.mtuHeader.checksum = ByteUtils.readChecksum(buffer);

            if (!Arrays.equals(this.mtuHeader.magic, this.expectedMagic)) {
                Log.e(HidDeviceManager.TAG, String.format("mtu header error %s", ByteUtils.toHex(this.mtuHeader.magic)));
                continue;
            }

            if (this.mtuHeader.protocolFlag != 1) {
                Log.e(HidDeviceManager.TAG, String.format("sub protocol error %d", this.mtuHeader.protocolFlag));
                continue;
            }

            // Every transfer must hold 48 bytes, the chunk header plus a 12-byte command header,
            // including continuation chunks.
            if (len < 48) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error len(not enough for hid header):%d", len));
                continue;
            }

            // The declared chunk must fit in what was received; a 512-byte transfer allows at most
            // 476 bytes.
            if (this.mtuHeader.chunkLength < 0 || this.mtuHeader.chunkLength > len - 36) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error chunk length:%d", this.mtuHeader.chunkLength));
                continue;
            }

            // The checksum is recomputed over the chunk bytes and must match the header value.
            long sum = ByteUtils.checksumPayload(buffer, this.mtuHeader.chunkLength);
            if (sum != this.mtuHeader.checksum) {
                Log.e(HidDeviceManager.TAG, "check sum error");
                continue;
            }

            // The first chunk starts a new message; later chunks are appended at their offset.
            if (this.mtuHeader.chunkIndex == 0) {
                // Cleared first so that a bad total length also drops the chunks that follow it.
                this.assembled = null;
                if (this.mtuHeader.totalLength < 0) {
                    Log.e(HidDeviceManager.TAG, String.format("hid read error total length:%d", this.mtuHeader.totalLength));
                    continue;
                }
                this.assembled = new byte[this.mtuHeader.totalLength];
            }

            if (this.assembled == null) {
                continue;
            }

            // Computed in long so a large index cannot overflow; with mtuSize 512, chunk 2 lands
            // at 2 * 476 = 952 and must end within the total length.
            long chunkOffset = (long) this.mtuHeader.chunkIndex * this.owner.mtuPayloadSize;
            if (this.mtuHeader.chunkIndex < 0 || chunkOffset < 0
                    || chunkOffset + this.mtuHeader.chunkLength > this.assembled.length) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error chunk index:%d", this.mtuHeader.chunkIndex));
                continue;
            }

            System.arraycopy(buffer, 36, this.assembled, (int) chunkOffset, this.mtuHeader.chunkLength);

            // Completion is judged only by the index of the chunk just stored, so the message is
            // decoded when index count - 1 arrives.
            if (this.mtuHeader.chunkIndex + 1 != this.mtuHeader.chunkCount) {
                continue;
            }

            byte[] full = this.assembled;

            if (full.length < 12) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error len(not enough for payload header):%d", full.length));
                continue;
            }

            this.payloadHeader.cmd = ByteUtils.getShort(full, 0);
            this.payloadHeader.headerLength = ByteUtils.getShort(full, 2);
            this.payloadHeader.payloadLength = ByteUtils.getInt(full, 4);
            this.payloadHeader.flags = full[8];

            // The payload must fit after the header; bytes beyond payloadLength are ignored.
            if (this.payloadHeader.payloadLength < 0 || this.payloadHeader.payloadLength > full.length - 12) {
                Log.e(HidDeviceManager.TAG, String.format("hid read error payload length:%d", this.payloadHeader.payloadLength));
                continue;
            }

            System.arraycopy(full, 9, this.payloadHeader.reserved, 0, 3);

            byte[] contentBuffer;

            // Content is always taken from offset 12, whatever headerLength says, and decoded with
            // the platform default charset.
            switch (this.payloadHeader.cmd) {
                case 0:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);

                    String msg = new String(contentBuffer);
                    if (!msg.trim().isEmpty()) {
                        // Blank text is not reported; otherwise the trimmed text goes out.
                        this.owner.notifyStatus(DeviceEvent.HID_UPGRADE_STATUS, msg.trim(), 0);
                    }
                    break;
                case 3:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);
                    String cmdMsg = new String(contentBuffer);
                    if (!cmdMsg.trim().isEmpty()) {
                        this.owner.notifyStatus(DeviceEvent.HID_UCMD_RET, cmdMsg.trim(), 0);
                    }
                    break;
                default:
                    break;
                case 7:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);
                    // Unlike the other text replies, this one is reported untrimmed and even when
                    // blank.
                    this.owner.notifyStatus(DeviceEvent.HID_FACTORYSET_RET, new String(contentBuffer), 0);
                    break;
                case 8:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);
                    String deviceInfo = new String(contentBuffer);
                    if (!deviceInfo.trim().isEmpty()) {
                        this.owner.notifyStatus(DeviceEvent.HID_GIFO_RET, deviceInfo.trim(), 0);
                    }
                    break;
                case 9:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);
                    // Reported only for a 4-byte payload whose int is 2; other payloads under this
                    // code are ignored.
                    if (contentBuffer.length == 4 && ByteUtils.getInt(contentBuffer, 0) == 2) {
                        this.owner.notifyStatus(DeviceEvent.HID_HERT_RET, "heart", 0);
                    }
                    break;
                case 10:
                    contentBuffer = new byte[this.payloadHeader.payloadLength];
                    System.arraycopy(this.assembled, 12, contentBuffer, 0, this.payloadHeader.payloadLength);
                    int retVal;
                    // A reply starting with the 4-byte config prefix carries a result int at
                    // offset 4: 0 means success, and for example 5 becomes config error-5.
                    if (contentBuffer.length >= 12) {
                        byte[] prefixBuffer = new byte[4];
                        System.arraycopy(contentBuffer, 0, prefixBuffer, 0, 4);
                        if (Arrays.equals(prefixBuffer, this.owner.configPrefix)) {
                            retVal = ByteUtils.getInt(contentBuffer, 4);
                            ByteUtils.getInt(contentBuffer, 8);

                            if (retVal == 0) {
                                this.owner.notifyStatus(DeviceEvent.HID_CONF_RET, "config ok", 0);
                            } else {
                                this.owner.notifyStatus(DeviceEvent.HID_CONF_RET, "config error-".concat(String.valueOf(retVal)), 0);
                            }
                        } else {
                            // Any other reply under this code goes to the listener as plain text.
                            this.owner.notifyStatus(DeviceEvent.HID_CONF_RET, new String(contentBuffer), 0);
                        }
                    } else {
                        this.owner.notifyStatus(DeviceEvent.HID_CONF_RET, new String(contentBuffer), 0);
                    }
                    break;
            }
        }
    }
}
