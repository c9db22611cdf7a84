/*
 * Little-endian encoding helpers for a frame format in which bytes 32..35 hold a checksum and the
 * payload starts at offset 36. putInt/putShort and getInt/getShort write and read integers lowest
 * byte first. putChecksum sums the payload and stores the total at a given offset, while
 * readChecksum and checksumPayload read that stored value back and recompute a sum over the
 * payload. toHex turns bytes into text.
 */
package cn.zendetia.artranslib;

final class ByteUtils {

    static void putInt(byte[] buffer, int offset, int n) {
        if (buffer == null || buffer.length < 4)
            return;
        // Lowest byte goes first: n = 0x12345678 stores 78 56 34 12 at offset..offset+3.
        buffer[offset + 3] = (byte) ((n >> 24) & 0xff);
        buffer[offset + 2] = (byte) ((n >> 16) & 0xff);
        buffer[offset + 1] = (byte) ((n >> 8) & 0xff);
        buffer[offset + 0] = (byte) ((n >> 0) & 0xff);
    }

    static int getInt(byte[] data, int pos) {
        int result = 0;
        // Walks from the highest-addressed byte down so each shift moves earlier bytes up; bytes
        // 01 02 03 04 at pos yield 0x04030201.
        for (int idx = 3; idx >= 0; idx--) {
            final int n = idx + pos;
            // If pos+3 lies past the end, the very first check breaks and the result is 0.
            if (n >= data.length) {
                break;
            }
            result <<= 8;
            result |= data[n] & 0xFF;
        }
        return result;
    }


    static void putShort(byte[] buffer, int offset, int n) {
        if (buffer == null || buffer.length < 2)
            return;
        // Only the low 16 bits of n are stored, low byte at offset.
        buffer[offset + 1] = (byte) ((n >> 8) & 0xff);
        buffer[offset + 0] = (byte) ((n >> 0) & 0xff);
    }

    static short getShort(byte[] data, int pos) {
        short result = 0;
        // The high byte comes from pos+1, and the short result sign-extends, so bytes FF FF give
        // -1.
        result = (short) (data[pos + 1] & 0x00FF);
        result <<= 8;
        result |= data[pos] & 0x00FF;
        return result;
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Reads the little-endian 32-bit frame checksum stored at bytes 32..35.
     */
    public static long readChecksum(byte data[]) {
        // A long accumulator keeps the 32-bit value non-negative, up to 0xFFFFFFFF; data shorter
        // than 36 bytes returns 0.
        long result = 0;
        for (int idx = 3; idx >= 0; idx--) {
            final int n = idx + 32;//bytes[32]-bytes[35]
            if (n >= data.length) {
                break;
            }
            result <<= 8;
            result |= data[n] & 0xFF;
        }
        return result;
    }


    /**
     * Unsigned byte sum of the payload starting at offset 36.
     */
    public static long checksumPayload(byte[] data, int len) {
        long checksum = 0;
        for (int i = 0; i < len; i++) {
            // data must hold at least 36 + len bytes; masking makes each byte count as 0..255.
            int b = data[i + 36] & 0xFF;
            checksum += b;
        }
        return checksum;
    }

    //put checksum into buffer, do checksum for payload(pos=36)
    static void putChecksum(byte[] buffer, int len, int offset) {
        long checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum += buffer[i + 36];
        }
        // Only the low 32 bits of the sum are written, lowest byte at offset; FileSender passes
        // offset 32 so they land just before the payload.
        buffer[offset + 3] = (byte) ((checksum >> 24) & 0xff);
        buffer[offset + 2] = (byte) ((checksum >> 16) & 0xff);
        buffer[offset + 1] = (byte) ((checksum >> 8) & 0xff);
        buffer[offset + 0] = (byte) ((checksum >> 0) & 0xff);
    }

    static String toHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int tmp = bytes[j] & 0xFF;
            // High nibble first with uppercase digits: {0x0A, 0xFF} gives "0AFF".
            result[j * 2] = HEX_CHARS[tmp >>> 4];
            result[j * 2 + 1] = HEX_CHARS[tmp & 0x0F];
        }
        return new String(result);
    }
}
