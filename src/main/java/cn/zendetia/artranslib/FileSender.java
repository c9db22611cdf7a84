package cn.zendetia.artranslib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

//send a file to the device in frames.
final class FileSender extends Thread {
    //header frame: [header:32 bytes][checksum:4 bytes][command header:12 bytes][file tag:4 bytes][file len:4 bytes][opt filename:256 bytes]
    //data frames: [header:32 bytes][checksum:4 bytes][payload data]
    //checksum for payload.
    final HidDeviceManager manager;
    final int payloadLen;
    final int frameSize;

    public FileSender(HidDeviceManager manager) {
        this.manager = manager;
        payloadLen = manager.bufferSize - 36;
        frameSize = payloadLen + 36;
        frameBuffer = new byte[frameSize];

        Arrays.fill(frameBuffer, (byte) 0);
        System.arraycopy(headerTemplate, 0, frameBuffer, 0, headerTemplate.length);

        cmdHeader = new byte[12];
        Arrays.fill(cmdHeader, (byte) 0);
        ByteUtils.putShort(cmdHeader, 2, 12);

        frameBuffer[28] = 0x01;
    }

    /**
     * 0 -- update file, 1 -- other file
     */
    public int mode = 0;
    static final byte[] headerTemplate = new byte[]{(byte) 0xff, 0x55, (byte) 0xff, (byte) 0xaa, 0x41, 0x52, 0x54, 0x4f, 0x24, 0x00, 0x00, 0x00};

    private byte[] cmdHeader;
    private byte[] upgdTag = new byte[]{0x75, 0x70, 0x67, 0x64};// upgd
    private byte[] fileTag = new byte[]{0x66, 0x69, 0x6c, 0x65};// file
    private byte[] buffer = new byte[256];
    public String fileName;
    public int bytesSent = 0;
    private String tempFileName = "temp.bin\0";
    private byte[] frameBuffer;

    public final void setFileName(String fileName) {
        this.fileName = fileName;
        this.tempFileName = this.fileName + "\u0000";
    }

    private void reportStatus(String status) {
        this.manager.notifyStatus(DeviceEvent.HID_TRANS_STATUS, status, 0);
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        File file = new File(Environment.getExternalStorageDirectory(), this.fileName);
        if (!file.canRead()) {
            reportStatus("Can't read file");
            return;
        }
        long fileLen = file.length();
        if (fileLen <=0 ) {
            reportStatus("Can't send empty file");
            return;
        }

        long nTotalFrame = (file.length() + 12) / payloadLen;
        int lastFrameLen = (int) (file.length() + 12) % payloadLen;
        if (lastFrameLen > 0) {
            ++nTotalFrame;
        }
        // When the file ends exactly on a frame boundary the last frame is a full one.
        if (lastFrameLen == 0) {
            lastFrameLen = payloadLen;
        }

        Log.i(HidDeviceManager.TAG, String.format("File size:%d Payload len:%d Frame num:%d Last len:%d", file.length(), payloadLen, nTotalFrame, lastFrameLen));

        int sendLen;
        switch (this.mode) {
            case 0:
                ByteUtils.putShort(cmdHeader, 0, 0);
                ByteUtils.putInt(cmdHeader, 4, 8);

                System.arraycopy(cmdHeader, 0, frameBuffer, 36, 12);
                sendLen = 48;
                System.arraycopy(upgdTag, 0, frameBuffer, sendLen, upgdTag.length);
                sendLen += upgdTag.length;
                ByteUtils.putInt(frameBuffer, sendLen, (int) fileLen);
                sendLen += 4;
                break;
            case 1:
                ByteUtils.putShort(cmdHeader, 0, 1);
                ByteUtils.putInt(cmdHeader, 4, 264);

                System.arraycopy(cmdHeader, 0, frameBuffer, 36, 12);
                sendLen = 48;
                System.arraycopy(fileTag, 0, frameBuffer, sendLen, fileTag.length);
                sendLen += fileTag.length;
                ByteUtils.putInt(frameBuffer, sendLen, (int) fileLen);
                sendLen += 4;
                byte[] nameBytes = this.tempFileName.getBytes();
                System.arraycopy(nameBytes, 0, frameBuffer, sendLen, nameBytes.length);
                sendLen += 256;
                break;
            default:
                sendLen = 36;
                break;
        }

        //send cmd header
        ByteUtils.putChecksum(frameBuffer, sendLen - 36, 32);
        ByteUtils.putInt(frameBuffer, 12, sendLen - 36);
        ByteUtils.putInt(frameBuffer, 20, 1);//total frames
        ByteUtils.putInt(frameBuffer, 24, 0);//cur frame index
        if (this.manager.transport.send(frameBuffer, sendLen) != sendLen ) {
            Log.i(HidDeviceManager.TAG, "send file header");
            Log.i(HidDeviceManager.TAG, "send file len failed.");
            reportStatus("send file len failed.");
            return;
        } else {
            Log.i(HidDeviceManager.TAG, "send file header");
        }

        //load file.
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reportStatus("read file failed:" + e.getMessage());
            return;
        }

        reportStatus("Begin send file");

        ByteUtils.putInt(frameBuffer, 12, (int) fileLen);
        ByteUtils.putInt(frameBuffer, 20, (int) nTotalFrame);
        bytesSent = 0;

        try {
            long nFrame = 0L;
            while (nFrame < nTotalFrame) {

                final long tStart = System.currentTimeMillis();

                int len;
                if (nFrame == 0L) {
                    ByteUtils.putInt(cmdHeader, 4, (int) fileLen);
                    System.arraycopy(cmdHeader, 0, frameBuffer, 36, 12);
                    len = (int) Math.min(payloadLen - 12, fileLen);
                    len = stream.read(frameBuffer, 48, len);
                    if (len == -1) {
                        break;
                    }
                } else {
                    len = (nFrame == nTotalFrame - 1) ? lastFrameLen : payloadLen;
                    len = stream.read(frameBuffer, 36, len);
                    if (len == -1) {
                        break;
                    }
                }

                bytesSent += len;

                ByteUtils.putInt(frameBuffer, 16, payloadLen);
                ByteUtils.putInt(frameBuffer, 24, (int) nFrame);

                if (nFrame == 0L) {
                    sendLen = 36 + len + 12;
                } else {
                    sendLen = 36 + len;
                }
                // Frame 0 carries the command header too, so the checksum covers the whole payload.
                ByteUtils.putChecksum(frameBuffer, sendLen - 36, 32);

                final int written = this.manager.transport.send(frameBuffer, sendLen);
                long end = System.currentTimeMillis();
                Log.i(HidDeviceManager.TAG, String.format("send data %d/%d %d %d %d %dms offset:%d", nFrame, nTotalFrame, len, sendLen, written, end - tStart, this.bytesSent));
                if (written != sendLen) {
                    Log.i(HidDeviceManager.TAG, "can not send whole data.");
                    break;
                }
                nFrame++;
                manager.notifyStatus(DeviceEvent.HID_TRANS_PROGRESS, "", (int) ((float) nFrame / nTotalFrame * 100.0));
            }
            Log.i(HidDeviceManager.TAG, "File read end");
            reportStatus(nFrame == nTotalFrame ? "Send file complete" : "Send file failed");
        } catch (Exception e) {
            e.printStackTrace();
            reportStatus("send file failed:" + e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        long tEnd = System.currentTimeMillis();

        Log.i(HidDeviceManager.TAG, String.format("time %d-%d=%d ms", tEnd, startTime, tEnd - startTime));
    }
}
