package cn.quavovik.faceserver;

import io.realm.aw;
import io.realm.bk;
import io.realm.internal.aj;

/**
 * 人员信息（Realm 数据模型）
 */
public class Person extends aw implements bk {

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
    private int faceCount;
    private String photoPath;
    private byte[] featureBytes;
    private float[] feature;
    private float score;
    private String faceToken;
    private String sourcePath;

    public Person() {
        if (this instanceof aj)
            ((aj) this).d_();
    }

    @Override
    public String toString() {
        return "RSPerson{" +
                "personUuid='" + c() + '\'' +
                ", name='" + d() + '\'' +
                ", groupUuid='" + e() + '\'' +
                ", phone='" + f() + '\'' +
                ", email='" + g() + '\'' +
                ", faceCount=" + o() +
                ", custom_field=" + n() +
                '}';
    }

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

    public void a(String personUuid) {
        this.personUuid = personUuid;
    }

    public String c() {
        return this.personUuid;
    }

    public void b(String name) {
        this.name = name;
    }

    public String d() {
        return this.name;
    }

    public void c(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public String e() {
        return this.groupUuid;
    }

    public void d(String phone) {
        this.phone = phone;
    }

    public String f() {
        return this.phone;
    }

    public void e(String email) {
        this.email = email;
    }

    public String g() {
        return this.email;
    }

    public void f(String remark) {
        this.remark = remark;
    }

    public String h() {
        return this.remark;
    }

    public void g(String address) {
        this.address = address;
    }

    public String i() {
        return this.address;
    }

    public void h(String idCard) {
        this.idCard = idCard;
    }

    public String j() {
        return this.idCard;
    }

    public void i(String gender) {
        this.gender = gender;
    }

    public String k() {
        return this.gender;
    }

    public void j(String birthday) {
        this.birthday = birthday;
    }

    public String l() {
        return this.birthday;
    }

    public void k(String nation) {
        this.nation = nation;
    }

    public String m() {
        return this.nation;
    }

    public void l(String customField) {
        this.customField = customField;
    }

    public String n() {
        return this.customField;
    }

    public void a(int faceCount) {
        this.faceCount = faceCount;
    }

    public int o() {
        return this.faceCount;
    }

    public void m(String photoPath) {
        this.photoPath = photoPath;
    }

    public String p() {
        return this.photoPath;
    }

    public void a(byte[] featureBytes) {
        this.featureBytes = featureBytes;
    }

    public byte[] q() {
        return this.featureBytes;
    }

    public void n(String faceToken) {
        this.faceToken = faceToken;
    }

    public String r() {
        return this.faceToken;
    }

    public void o(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String s() {
        return this.sourcePath;
    }
}
