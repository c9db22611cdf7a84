/*
 * Holds one parsed 36-byte chunk header; HidReadThread keeps a single instance and refills it for
 * each received transfer.
 */
package cn.zendetia.artranslib;

final class MtuHeader {
    final HidDeviceManager owner;
    final byte[] magic = new byte[8];
    int headerSize;
    int totalLength;
    int chunkLength;
    int chunkCount;
    int chunkIndex;
    byte protocolFlag;
    final byte[] reserved = new byte[3];
    long checksum;

    MtuHeader(HidDeviceManager hidDeviceManager) {
        this.owner = hidDeviceManager;
    }
}
