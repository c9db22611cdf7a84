/*
 * Holds one face record that moves between the face database, the recognition strip and the
 * display, with a copy method for callers that change per-match fields. Every string field starts
 * as "", so a newly built face holds no null strings.
 */
package cn.zendetia.aruvclib.model;

import cn.zendetia.artranslib.ModelConfig;

/**
 * A person as the app shows and stores it: a registered face (id = database row id) or a face in
 * the strip, captured or matched (id = track id). iSimilarity is the match similarity in percent.
 */
public class ARUserFace {

    public long id;
    public String name = "";
    public String imageUrl = "";
    public String temperature = "";
    public String gender = "";
    public int age;
    public String rsid = "";
    public int iSimilarity;
    public boolean bUpdate;

    public ARUserFace() {
    }

    /**
     * From a face-result box: its title is the name and its source the image address.
     */
    public ARUserFace(ModelConfig box) {
        // A null title or source leaves the "" default in place instead of storing null.
        if (box.title != null) {
            this.name = box.title;
        }
        if (box.source != null) {
            this.imageUrl = box.source;
        }
    }

    /**
     * A copy, so a caller can set iSimilarity or imageUrl without touching the cached face.
     */
    public ARUserFace copy() {
        // Strings are immutable, so sharing them is enough: changing any field of the copy leaves
        // the original as it was.
        ARUserFace face = new ARUserFace();
        face.id = id;
        face.name = name;
        face.imageUrl = imageUrl;
        face.temperature = temperature;
        face.gender = gender;
        face.age = age;
        face.rsid = rsid;
        face.iSimilarity = iSimilarity;
        face.bUpdate = bUpdate;
        return face;
    }

    @Override
    public String toString() {
        return "ARUserFace{id=" + id + ", name=" + name + ", gender=" + gender + ", age=" + age
            + ", similarity=" + iSimilarity + ", temperature=" + temperature + ", imageUrl=" + imageUrl + "}";
    }
}
