package cn.zendetia.artosynuvctest3.util;

import android.content.Context;
import android.view.View;

/**
 * Marker type, so StatusBarUtil.setStatusBarColor can recognise and reuse its own bar view.
 */
public final class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }
}
