// Stand-in for the obfuscated support-v4 name ap: PagerAdapter whose callbacks go to its short method names.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;

public abstract class ap extends PagerAdapter {
    /** getCount */
    public abstract int a();

    /** getItemPosition */
    public int a(Object object) {
        return super.getItemPosition(object);
    }

    /** instantiateItem */
    public abstract Object a(View container, int position);

    /** restoreState */
    public abstract void a(Parcelable state, ClassLoader loader);

    /** startUpdate */
    public abstract void a(View container);

    /** destroyItem */
    public abstract void a(View container, int position, Object object);

    /** isViewFromObject */
    public abstract boolean a(View view, Object object);

    /** saveState */
    public abstract Parcelable b();

    /** finishUpdate */
    public abstract void b(View container);

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return a(container, position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        a(state, loader);
    }

    @Override
    public void startUpdate(View container) {
        a(container);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    @Override
    public Parcelable saveState() {
        return b();
    }

    @Override
    public void finishUpdate(View container) {
        b(container);
    }
}
