/*
 * Pager adapter over the activity's moduleViews list, which LoadResultHandler fills with one grid
 * per page. The list is read on every call, so its current size is the page count.
 */
package com.dravanix.app;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class StudyPagerAdapter extends PagerAdapter {
    final StudyActivity activity;

    StudyPagerAdapter(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.moduleViews.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // Returns the default, POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages;
        // LoadResultHandler installs a new adapter instead after changing the list.
        return super.getItemPosition(obj);
    }

    /**
     * Adds the page view to the pager and returns that same view as the key, which
     * isViewFromObject matches by identity.
     */
    @Override
    public Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView(this.activity.moduleViews.get(i));
        return this.activity.moduleViews.get(i);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void destroyItem(View view, int i, Object obj) {
        // Skips indexes past the end after the list has shrunk, for example after code 3 removed
        // app pages.
        if (this.activity.moduleViews.size() > i) {
            ((ViewPager) view).removeView(this.activity.moduleViews.get(i));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void finishUpdate(View view) {
    }
}
