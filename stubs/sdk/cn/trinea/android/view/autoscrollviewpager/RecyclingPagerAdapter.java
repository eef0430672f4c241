package cn.trinea.android.view.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AutoScrollViewPager library's RecyclingPagerAdapter: not the real library. A
 * PagerAdapter that builds each page with {@link #getView}, handing back page views removed
 * earlier as {@code convertView}.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** Tag of the empty page put in when getView returns null; such pages are not recycled. */
    private static final Object EMPTY_PAGE = new Object();

    private final List<View> recycled = new ArrayList<View>();

    public RecyclingPagerAdapter() {
    }

    /** Builds (or refills {@code convertView}, a recycled page view or null) the page at that position. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position, convertView, container);
        if (view == null) {
            view = new View(container.getContext());
            view.setTag(EMPTY_PAGE);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view.getTag() != EMPTY_PAGE) {
            recycled.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
