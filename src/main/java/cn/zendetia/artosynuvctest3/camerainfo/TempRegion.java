/*
 * Decodes one region record from a byte buffer at a given offset. The record holds six 16-bit
 * values, two skipped bytes, then three 32-bit values, 26 bytes in all. ThermalData builds two of
 * these, stepping 44 bytes per region, so the trailing bytes of each block go unread. Only the id
 * and the corner coordinates are exposed or printed.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import cn.zendetia.aruvclib.ARUtil;

public final class TempRegion {
    int regionId;
    int x0;
    int y0;
    int x1;
    int y1;
    int extraShort;
    int extraIntA;
    int extraIntB;
    int extraIntC;

    /**
     * There is no length check here; data must hold at least 26 bytes from offset. The corners sit
     * at offsets 2, 4, 6 and 8, and the three ints at 14, 18 and 22.
     */
    public TempRegion(byte[] data, int offset) {
        int pos = offset;
        regionId = ARUtil.bytes2short(data, pos);
        pos += 2;
        x0 = ARUtil.bytes2short(data, pos);
        pos += 2;
        y0 = ARUtil.bytes2short(data, pos);
        pos += 2;
        x1 = ARUtil.bytes2short(data, pos);
        pos += 2;
        y1 = ARUtil.bytes2short(data, pos);
        pos += 2;
        extraShort = ARUtil.bytes2short(data, pos);
        // two bytes after extraShort are skipped
        pos += 4;
        extraIntA = ARUtil.bytes2int(data, pos);
        pos += 4;
        extraIntB = ARUtil.bytes2int(data, pos);
        pos += 4;
        extraIntC = ARUtil.bytes2int(data, pos);
    }

    public final int getX0() {
        return this.x0;
    }

    public final int getY0() {
        return this.y0;
    }

    public final int getX1() {
        return this.x1;
    }

    public final int getY1() {
        return this.y1;
    }

    @Override
    public final String toString() {
        // The three extra ints and extraShort are left out of the text.
        String res = "";
        res += "id:" + regionId;
        res += " x0:" + x0;
        res += " y0:" + y0;
        res += " x1:" + x1;
        res += " y1:" + y1;
        return res;
    }
}
