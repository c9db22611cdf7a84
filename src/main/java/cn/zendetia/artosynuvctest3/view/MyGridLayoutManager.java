/*
 * A GridLayoutManager subclass that offers only the attribute-set constructor, the one
 * RecyclerView calls when the manager is named in a layout XML.
 */
package cn.zendetia.artosynuvctest3.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
