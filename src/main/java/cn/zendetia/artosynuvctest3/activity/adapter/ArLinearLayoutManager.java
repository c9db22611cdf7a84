/*
 * Lays out RecyclerView items like LinearLayoutManager, but swallows IndexOutOfBoundsException
 * during layout and lets callers switch off vertical scrolling for good.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ArLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;
    public ArLinearLayoutManager(Context context) {
        super(context);
    }

    public ArLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout pass is printed and dropped instead of
        // crashing the app.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException exception){
            exception.printStackTrace();
        }
    }
    public final void disableVerticalScroll() {
        this.scrollEnabled = false;
    }
    @Override
    public boolean canScrollVertically() {
        // Once disableVerticalScroll has run this is false, and nothing in this class sets it
        // back.
        return this.scrollEnabled && super.canScrollVertically();
    }
}
