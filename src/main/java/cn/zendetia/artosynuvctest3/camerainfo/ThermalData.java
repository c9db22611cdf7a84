/*
 * Parses one thermal frame header from a byte buffer. The header holds a valid field, two
 * TempRegion blocks, then the raw maximum temperature, its row and column, and a flags word.
 * DisplayUtil.convertTemperature turns the raw maximum into display units, with a raw 0 treated as
 * no reading. Copies of maxTemp and flags are taken at construction, and nothing in this class
 * changes either afterwards.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import cn.zendetia.aruvclib.ARUtil;
import cn.zendetia.artosynuvctest3.util.DisplayUtil;

final public class ThermalData {
    int valid;
    int maxTempCol;
    int maxTempRow;
    int maxTemp;
    int flags;
    int maxTempSnapshot;
    int flagsSnapshot;
    TempRegion visibleRegion;
    TempRegion infraredRegion;

    /**
     * Reads 100 bytes starting at offset, with no bounds check. The regions start at offset+4 and
     * offset+48, maxTemp at +92, the row at +94, the column at +96 and flags at +98.
     */
    public ThermalData(byte[] data, int offset) {
        int pos = offset;
        valid = ARUtil.bytes2short(data, pos);
        // two bytes after the valid field are skipped
        pos += 2 + 2;
        visibleRegion = new TempRegion(data, pos);
        // Each region takes 44 bytes, though TempRegion reads only its first 26.
        pos += 11 * 4;
        infraredRegion = new TempRegion(data, pos);
        pos += 11 * 4;
        maxTemp = ARUtil.bytes2short(data, pos);
        pos += 2;
        maxTempRow = ARUtil.bytes2short(data, pos);
        pos += 2;
        maxTempCol = ARUtil.bytes2short(data, pos);
        pos += 2;
        flags = ARUtil.bytes2short(data, pos);

        // Both snapshots equal the parsed values, so getMaxTempSnapshotCelsius matches
        // getMaxTempCelsius for this object.
        maxTempSnapshot = maxTemp;
        flagsSnapshot = flags;
    }

    public final int getValid() {
        return this.valid;
    }

    public final TempRegion getInfraredRegion() {
        return this.infraredRegion;
    }

    public final int getFlagsSnapshot() {
        return this.flagsSnapshot;
    }

    public final int getMaxTemp() {
        return this.maxTemp;
    }

    public final double getMaxTempCelsius() {
        // A raw 0 skips conversion and returns 0, so a missing reading shows as 0.0 in either
        // unit.
        if (maxTemp == 0) {
            return 0;
        }
        return DisplayUtil.convertTemperature(maxTemp);
    }

    public final double getMaxTempSnapshotCelsius() {
        if (maxTempSnapshot == 0) {
            return 0;
        }
        return DisplayUtil.convertTemperature(maxTempSnapshot);
    }

    public final String getMaxTempText() {
        // %.1f follows the default locale, so the decimal separator may be a comma; 36.84 prints
        // as 36.8.
        return String.format("%.1f", this.getMaxTempCelsius());
    }

    public final String getMaxTempTextWithUnit() {
        // The unit suffix comes from DisplayUtil, alongside the value converted by
        // getMaxTempCelsius.
        return String.format("%.1f%s", this.getMaxTempCelsius(), DisplayUtil.getTemperatureUnit());
    }

    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final String toString() {
        String res = "{";
        res += "valid:" + valid;
        res += " maxTempCol:" + maxTempCol;
        res += " maxTempRow:" + maxTempRow;
        res += " maxTemp:" + maxTemp;
        // Prints both the raw and the converted maximum, so scaling problems are visible in logs.
        res += " maxTempC:" + getMaxTempCelsius();
        res += " vl:{" + visibleRegion + "}";
        res += " ir:{" + infraredRegion + "}";
        res += " flags:" + flags;
        res += "}";
        return res;
    }
}
