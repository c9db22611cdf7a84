/*
 * Realm model for an enrolled person: contact and identity strings, a stored face feature as raw
 * bytes, and two working fields, feature and score, that PersonDbManager fills. reload decodes
 * featureBytes into feature for each cached copy, and identify writes the best similarity into
 * score on the cached instance it returns.
 */
package cn.quavovik.faceserver;

import io.realm.RealmObject;

/**
 * 人员信息（Realm 数据模型）
 */
public class Person extends RealmObject {

    private String personUuid;
    private String name;
    private String groupUuid;
    private String phone;
    private String email;
    private String remark;
    private String address;
    private String idCard;
    private String gender;
    private String birthday;
    private String nation;
    private String customField;
    /**
     * Kept as set; no method in this class recomputes it.
     */
    private int faceCount;
    private String photoPath;
    /**
     * Big-endian byte pairs, each pair one 16-bit half-precision value; PersonDbManager turns an
     * n-byte array into n/2 floats, so 512 bytes give 256 features.
     */
    private byte[] featureBytes;
    /**
     * Decoded floats used for comparison; null when decoding fails, and identify skips any person
     * whose feature is null.
     */
    private float[] feature;
    /**
     * Similarity of the latest identify match; since identify returns the shared cached object,
     * each match overwrites the score seen by earlier callers holding it.
     */
    private float score;
    private String faceToken;
    private String sourcePath;

    @Override
    public String toString() {
        return "RSPerson{" +
                "personUuid='" + getPersonUuid() + '\'' +
                ", name='" + getName() + '\'' +
                ", groupUuid='" + getGroupUuid() + '\'' +
                ", phone='" + getPhone() + '\'' +
                ", email='" + getEmail() + '\'' +
                ", faceCount=" + getFaceCount() +
                ", custom_field=" + getCustomField() +
                '}';
    }

    /**
     * Returns the array itself, so changes by the caller alter the cached person that identify
     * compares.
     */
    public final float[] getFeature() {
        return this.feature;
    }

    public final void setFeature(float[] feature) {
        this.feature = feature;
    }

    public final float getScore() {
        return this.score;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public void setPersonUuid(String personUuid) {
        this.personUuid = personUuid;
    }

    public String getPersonUuid() {
        return this.personUuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public String getGroupUuid() {
        return this.groupUuid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCard() {
        return this.idCard;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return this.gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNation() {
        return this.nation;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public String getCustomField() {
        return this.customField;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getFaceCount() {
        return this.faceCount;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public void setFeatureBytes(byte[] featureBytes) {
        this.featureBytes = featureBytes;
    }

    public byte[] getFeatureBytes() {
        return this.featureBytes;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public String getFaceToken() {
        return this.faceToken;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }
}
