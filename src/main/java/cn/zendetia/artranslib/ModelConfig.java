/*
 * Title, source, level and timestamp data; the transient visibility, frame size and weights fields
 * are skipped by Java serialization.
 */
package cn.zendetia.artranslib;

import android.support.annotation.Keep;

@Keep
 public final  class ModelConfig {
    public transient boolean visible;
    public transient int frameWidth;
    public transient int frameHeight;

    public transient float[] weights;

    public String title;

    public String source;
    public int level;
    public long timestamp;
}
