/*
 * Shows a fixed list of prebuilt views as ViewPager pages and uses each view itself as its page
 * key.
 */
package cn.zendetia.artosynuvctest3.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public final class ViewListPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public ViewListPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // The base class reports every position as unchanged, so existing pages are kept when the
        // data set is notified.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position,
                            Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the very view it added.
        return (view == object);
    }


}
