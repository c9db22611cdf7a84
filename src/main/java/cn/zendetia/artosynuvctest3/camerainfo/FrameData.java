package cn.zendetia.artosynuvctest3.camerainfo;

import cn.zendetia.aruvclib.ARUtil;

import java.util.ArrayList;
import java.util.List;

public final class FrameData {
    List<ThermalData> faces;
    int faceCount;
    int reserved;

    /**
     * Count and reserved are read from offset and offset + 2. All 15 records are always parsed,
     * spanning offset + 4 up to offset + 1504.
     */
    public FrameData(byte[] data, int offset) {
        this.faces = new ArrayList<>();
        this.faceCount = ARUtil.bytes2short(data, offset);
        this.reserved = ARUtil.bytes2short(data, offset + 2);
        int position = offset + 4;
        // Fixed layout: 15 face records of 100 bytes each
        for (int n = 0; n < 15; ++n) {
            ThermalData face = new ThermalData(data, position);
            position += 100;
            this.faces.add(face);
        }
    }

    @Override
    public String toString() {
        String frameStr = "size:" + faceCount + " rsv:" + reserved + "[";
        for (int i = 0; i < faceCount; i++) {
            ThermalData face = faces.get(i);
            frameStr += face.toString();
            if (i != faceCount - 1) {
                frameStr += ",";
            }
        }
        frameStr += "]";
        return frameStr;
    }
}
