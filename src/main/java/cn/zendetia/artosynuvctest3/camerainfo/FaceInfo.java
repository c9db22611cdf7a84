package cn.zendetia.artosynuvctest3.camerainfo;

/**
 * One camera_faceinfo row. id is _id and the other fields hold the column text as read.
 * temperature maps to the column spelled "tempurature".
 */
public final class FaceInfo {
    int id;
    @com.b.a.a.c(a = "faceid")
    String faceId;
    @com.b.a.a.c(a = "image_path_face")
    String imagePathFace;
    @com.b.a.a.c(a = "image_path_video")
    String imagePathVideo;
    @com.b.a.a.c(a = "createtime")
    String createTime;
    @com.b.a.a.c(a = "tempurature")
    String temperature;
    @com.b.a.a.c(a = "alarm_threshold")
    String alarmThreshold;
    @com.b.a.a.c(a = "calibration")
    String calibration;
    @com.b.a.a.c(a = "isabnormal")
    String isAbnormal;
    @com.b.a.a.c(a = "dataindex")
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
