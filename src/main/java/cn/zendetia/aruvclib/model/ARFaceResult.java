/*
 * Holds one face result, either filled field by field after the empty constructor or taken from a
 * ResultInfo, whose code, label, width and scores become code, msg, personId and rect.
 */
package cn.zendetia.aruvclib.model;

import cn.zendetia.artranslib.ResultInfo;

public class ARFaceResult {

    public int code;
    public String msg;
    public int personId;
    public float[] feature;

    public ARUserFace userFace;

    public float[] rect;

    public ARFaceResult() {
    }

    public ARFaceResult(ResultInfo resultInfo){
        this.code = resultInfo.code;
        this.msg = resultInfo.label;
        this.personId = resultInfo.width;
        this.rect = resultInfo.scores;
        // Without a box, feature stays null and userFace is set to null.
        if (resultInfo.box!=null){
            this.feature = resultInfo.box.weights;
            this.userFace = new ARUserFace(resultInfo.box);
        }else{
            this.userFace = null;
        }

    }

}
