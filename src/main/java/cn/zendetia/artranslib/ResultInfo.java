/*
 * Adds a score array, a ModelConfig box and a width to BaseInfo's code and label.
 */
package cn.zendetia.artranslib;

import android.support.annotation.Keep;

//result types
@Keep
public final class ResultInfo extends BaseInfo {

    public float[] scores;
    public ModelConfig box;

    public int width;
}
