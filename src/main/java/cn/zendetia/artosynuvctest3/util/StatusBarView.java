package cn.zendetia.artosynuvctest3.util;

import android.content.Context;
import android.view.View;

/**
 * Marker type, so setStatusBarColor2 can recognise and reuse its own bar view.
 */
public final class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }
}
