package com.dravanix.app;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ap;
import android.view.View;

class StudyPagerAdapter extends ap {
    final StudyActivity activity;

    StudyPagerAdapter(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int a() {
        // The count reads moduleViews live, so after that list changes the adapter must be set
        // again.
        return this.activity.moduleViews.size();
    }

    @Override
    public int a(Object obj) {
        return super.a(obj);
    }

    /**
     * Adds the page view to the pager and returns that same view as the key, which a(View, Object)
     * matches by identity.
     */
    @Override
    public Object a(View view, int i) {
        ((ViewPager) view).addView(this.activity.moduleViews.get(i));
        return this.activity.moduleViews.get(i);
    }

    @Override
    public void a(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public void a(View view) {
    }

    @Override
    public void a(View view, int i, Object obj) {
        // Skips removal when the list has already shrunk below this index, for example after case
        // 3 drops book pages.
        if (this.activity.moduleViews.size() > i) {
            ((ViewPager) view).removeView(this.activity.moduleViews.get(i));
        }
    }

    @Override
    public boolean a(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Parcelable b() {
        return null;
    }

    @Override
    public void b(View view) {
    }
}
