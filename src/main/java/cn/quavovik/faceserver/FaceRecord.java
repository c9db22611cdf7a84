/*
 * Realm model for one stored face capture, holding its id, timestamp, image and thumbnail paths,
 * descriptive labels, a quality value and a list of feature strings. Each field has a plain getter
 * and setter with no validation, so null strings, empty lists and any int quality are accepted as
 * given.
 */
package cn.quavovik.faceserver;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * 人脸记录（Realm 数据模型）
 */
public class FaceRecord extends RealmObject {
    /**
     * Nothing in this class enforces that the id is unique, since no primary-key annotation is
     * present.
     */
    private String recordId;
    private long timestamp;
    private String imagePath;
    private String thumbnailPath;
    private String tag;
    private String source;
    private String remark;
    private String category;
    private String notes;
    /**
     * Stored exactly as set; no range is checked or clamped here.
     */
    private int quality;
    /**
     * Features are kept as a list of strings, not as the float arrays that
     * PersonDbManager.identify compares.
     */
    private RealmList<String> features;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setFeatures(RealmList<String> features) {
        this.features = features;
    }

    public RealmList<String> getFeatures() {
        return this.features;
    }
}
