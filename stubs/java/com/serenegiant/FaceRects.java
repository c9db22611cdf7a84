/*
 * Stand-in for the thermal UVC camera library's face-rectangle buffer (not
 * served by any registry). Only the members the app calls. It holds the packed rectangles the app
 * hands to UVCCameraHelper.setFaceRects: 22 chars per face, chars 0..4 = face id,
 * left, top, right, bottom; setLength gives the valid length in bytes (2 per char).
 */
package com.serenegiant;

public class FaceRects {
    private char[] data = new char[0];
    private int byteLength;

    /** The packed rectangles. */
    public void setData(char[] data) {
        this.data = data == null ? new char[0] : data;
    }

    /** The number of valid bytes in the packed rectangles. */
    public void setLength(int byteLength) {
        this.byteLength = byteLength;
    }

    /** The number of valid bytes. */
    public int getLength() {
        return byteLength;
    }

    /** The face count the valid bytes hold (44 bytes per face). */
    public int count() {
        return Math.min(byteLength / 2, data.length) / 22;
    }

    /** Face n as {id, left, top, right, bottom}. */
    public int[] rect(int n) {
        int offset = n * 22;
        return new int[]{data[offset], (short) data[offset + 1], (short) data[offset + 2],
                (short) data[offset + 3], (short) data[offset + 4]};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int n = 0; n < count(); n++) {
            int[] r = rect(n);
            if (n > 0) {
                sb.append(", ");
            }
            sb.append("id:").append(r[0]).append(" (").append(r[1]).append(',').append(r[2])
                    .append(")-(").append(r[3]).append(',').append(r[4]).append(')');
        }
        return sb.append(']').toString();
    }
}
