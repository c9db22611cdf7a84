/*
 * Holds the 12-byte command header of a reassembled message, refilled by HidReadThread for each
 * message.
 */
package cn.zendetia.artranslib;

final class PayloadHeader {
    short cmd;
    short headerLength;
    int payloadLength;
    byte flags;
    final HidDeviceManager owner;

    byte[] reserved;

    PayloadHeader(HidDeviceManager hidDeviceManager)
    {
        this.owner = hidDeviceManager;
        this.reserved = new byte[3];
    }
}
