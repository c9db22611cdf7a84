/*
 * A single-method callback that receives a clicked android.graphics.Point.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.graphics.Point;

public interface OnPointClickListener {
    void onPointClick(Point point);
}
