package cn.quavovik.faceserver;

import io.realm.aq;
import io.realm.aw;
import io.realm.bh;
import io.realm.internal.aj;

/**
 * 人脸记录（Realm 数据模型）
 */
public class FaceRecord extends aw implements bh {
    private String recordId;
    private long timestamp;
    private String imagePath;
    private String thumbnailPath;
    private String tag;
    private String source;
    private String remark;
    private String category;
    private String notes;
    private int quality;
    private aq<String> features;

    public FaceRecord() {
        if (this instanceof aj)
            ((aj) this).d_();
    }

    public void a(String recordId) {
        this.recordId = recordId;
    }

    public String a() {
        return this.recordId;
    }

    public void a(long timestamp) {
        this.timestamp = timestamp;
    }

    public long b_() {
        return this.timestamp;
    }

    public void b(String imagePath) {
        this.imagePath = imagePath;
    }

    public String d() {
        return this.imagePath;
    }

    public void c(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String e() {
        return this.thumbnailPath;
    }

    public void d(String tag) {
        this.tag = tag;
    }

    public String f() {
        return this.tag;
    }

    public void e(String source) {
        this.source = source;
    }

    public String g() {
        return this.source;
    }

    public void f(String remark) {
        this.remark = remark;
    }

    public String h() {
        return this.remark;
    }

    public void g(String category) {
        this.category = category;
    }

    public String i() {
        return this.category;
    }

    public void h(String notes) {
        this.notes = notes;
    }

    public String j() {
        return this.notes;
    }

    public void a(int quality) {
        this.quality = quality;
    }

    public int k() {
        return this.quality;
    }

    public void a(aq features) {
        this.features = features;
    }

    public aq c() {
        return this.features;
    }
}
