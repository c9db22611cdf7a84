/*
 * Holds the two counts queryHomeStats builds: records created since today's midnight, and how many
 * of them are flagged abnormal.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

public final class HomeStats {
    public int total = 0;
    public int abnormalCount = 0;

    @Override
    public final String toString() {
        return "HomeTotalData{" +
                "total=" + total +
                ", abnormal=" + abnormalCount +
                '}';
    }
}
