/*
 * Holds one row of the camera_faceinfo table. FaceInfoManager fills its package-private fields
 * straight from a cursor. The Gson SerializedName annotations map each field to a key spelled like
 * its column, including the "tempurature" spelling.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

public final class FaceInfo {
    /**
     * Holds the table's autoincrement _id, which getRecordId returns. It has no SerializedName, so
     * Gson uses the field name id.
     */
    int id;
    @com.google.gson.annotations.SerializedName("faceid")
    String faceId;
    @com.google.gson.annotations.SerializedName("image_path_face")
    String imagePathFace;
    @com.google.gson.annotations.SerializedName("image_path_video")
    String imagePathVideo;
    @com.google.gson.annotations.SerializedName("createtime")
    String createTime;
    @com.google.gson.annotations.SerializedName("tempurature")
    String temperature;
    @com.google.gson.annotations.SerializedName("alarm_threshold")
    String alarmThreshold;
    @com.google.gson.annotations.SerializedName("calibration")
    String calibration;
    @com.google.gson.annotations.SerializedName("isabnormal")
    String isAbnormal;
    @com.google.gson.annotations.SerializedName("dataindex")
    String dataIndex;

    public final int getRecordId() {
        return this.id;
    }

    public final String getImagePathFace() {
        return this.imagePathFace;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getTemperature() {
        return this.temperature;
    }

    public final String getAbnormal() {
        return this.isAbnormal;
    }
}
