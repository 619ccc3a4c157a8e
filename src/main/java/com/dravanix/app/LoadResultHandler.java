/*
 * Rebuilds the study screen's pager from the activity's lists, choosing the work by the
 * LoadComplete code in the message bundle. Code 1 clears everything and builds pages of up to
 * eight entries in this order: class-name shelves, missing-type shelves, then app shelves. Code 4
 * does the same without missing-type pages, code 3 reloads the app list and replaces only the
 * trailing app pages, and code 2 just empties the pager. After building, it installs a new
 * StudyPagerAdapter and rebinds the page control and menu helper, while lastStudyHour carries the
 * app page count between messages.
 */
package com.dravanix.app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.GridView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.adapter.BookShelfAdapter;
import com.dravanix.ui.adapter.ImageGridAdapter;
import com.dravanix.ui.adapter.ShelfAdapter;
import com.dravanix.ui.myControl.MyPageControlView;

import java.util.ArrayList;

class LoadResultHandler extends Handler {
    final StudyActivity activity;
    private boolean firstLoad = true;
    private StudyActivity studyContext;

    /**
     * context is cast to StudyActivity, so it must be one. The adapters receive it, while the
     * grids themselves are created with activity.
     */
    public LoadResultHandler(StudyActivity activity, Context context, int step) {
        this.activity = activity;
        this.studyContext = (StudyActivity) context;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // getInt returns 0 when the key is absent, which matches none of the codes 1 to 4, so such
        // a message only updates the page count.
        int complete = message.getData().getInt("LoadComplete");
        boolean resPrepared = this.activity.hasResData();
        // Each 4-column grid page holds eight entries, so counts round up. For example, 10 class
        // names give ceil(10/8) = 2 pages, 3 apps give 1 and no missing types give 0, a total of
        // 3. Class-name pages count as 0 unless hasResData() is true.
        int pageCount_mode = (int) Math.ceil((this.activity.bookClassNames.size() > 0 && resPrepared ? this.activity.bookClassNames.size() : 0) / 8.0f);
        int pageCount_book = (int) Math.ceil(this.activity.appInfos.size() / 8.0f);
        int pageCount_miss = (int) Math.ceil(this.activity.missingTypes.size() / 8.0f);
        int pageCount = pageCount_mode + pageCount_book + pageCount_miss;
        // The page count and focusability are set for every message, before the code is checked.
        this.activity.viewPager.setpagerCount(pageCount);
        this.activity.viewPager.setFocusable(false);
        if (1 == complete) {
            this.activity.moduleViews.clear();
            // lastStudyHour keeps this build's app page count, and a later code-3 message removes
            // that many pages from the end.
            this.activity.lastStudyHour = pageCount_book;
            this.activity.viewPager.removeAllViews();
            // Horizontal spacing is negative and scaled: -260 px at scale 1.0, -390 at 1.5.
            // Vertical spacing is 63 dp in pixels, for example 126 at density 2.
            this.activity.lastStudyMinute = (int) (-260.0f * this.activity.screenUtils.getScale());
            this.activity.studyCount = (int) (ScreenUtils.density * 63.0f);
            for (int gridIndex = 0; gridIndex < pageCount_mode; gridIndex++) {
                GridView gridView = new GridView(this.activity);
                if (resPrepared) {
                    // The adapter flag is true only for pages after the first when the activity
                    // was paused; page 0 always gets false.
                    if (gridIndex <= 0 || !this.activity.wasPaused) {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.bookClassNames, gridIndex, false));
                    } else {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.bookClassNames, gridIndex, true));
                    }
                } else {
                    gridView.setAdapter(new ImageGridAdapter(this.studyContext, this.activity.topMargins, this.activity.leftMargins, gridIndex));
                }
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                gridView.setVerticalSpacing(this.activity.studyCount);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(0));
                this.activity.moduleViews.add(gridView);
                // When there are no missing-type pages, each class-name page clears the
                // application's resource-updated flag; otherwise the missing-type loop below
                // clears it.
                if (pageCount_miss == 0) {
                    MyApplication.getInstance().setResourceUpdated(false);
                }
                gridView.setFocusable(false);
            }
            for (int missIndex = 0; missIndex < pageCount_miss; missIndex++) {
                GridView gridView = new GridView(this.activity);
                // Without res data, missing-type grids get no adapter and stay empty.
                if (resPrepared) {
                    // Here the flag is true for every missing-type page after the first, whatever
                    // wasPaused holds.
                    if (missIndex > 0) {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.missingTypes, missIndex, true));
                    } else {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.missingTypes, missIndex, false));
                    }
                }
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                gridView.setVerticalSpacing(this.activity.studyCount);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(0));
                this.activity.moduleViews.add(gridView);
                MyApplication.getInstance().setResourceUpdated(false);
            }
            // App pages are added last, and code 3's removal from the end depends on that order.
            for (int bookIndex = 0; bookIndex < pageCount_book; bookIndex++) {
                GridView gridView = new GridView(this.activity);
                gridView.setAdapter(new BookShelfAdapter(this.studyContext, (ArrayList) this.activity.appInfos, bookIndex));
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                gridView.setVerticalSpacing(this.activity.studyCount);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(0));
                this.activity.moduleViews.add(gridView);
            }
            // The page margin is 150 scaled by width, for example 150 at widthScale 1.0 and 225 at
            // 1.5.
            this.activity.viewPager.setPageMargin((int) (150.0f * this.activity.screenUtils.getWidthScale()));
            StudyPagerAdapter pagerAdapter = new StudyPagerAdapter(this.activity);
            this.activity.viewPager.setAdapter(pagerAdapter);
            // The page control is looked up again on each rebuild and is bound only after
            // setAdapter, so the new adapter is the one bound.
            this.activity.pageControl = (MyPageControlView) this.activity.findViewById(R.id.foot);
            this.activity.pageControl.bindPager(this.activity.viewPager);
            this.activity.menuHelper.bindPager(this.activity.viewPager);
            this.activity.pageControl.updateIndicators(0);
            this.firstLoad = false;
            // Each full rebuild resets the stored download_res_succeed preference to 0.
            PrefsUtils.putInt(this.studyContext, "download_res_succeed", 0);
        }
        // Code 4 builds no missing-type pages and does not recompute spacing. It reuses the
        // lastStudyMinute and studyCount left by the last code-1 build, so a code-1 message must
        // have been handled first.
        if (4 == complete) {
            this.activity.moduleViews.clear();
            this.activity.lastStudyHour = pageCount_book;
            this.activity.viewPager.removeAllViews();
            int gridIndex = 0;
            while (true) {
                int modeIndex = gridIndex;
                if (modeIndex >= pageCount_mode) {
                    break;
                }
                GridView gridView = new GridView(this.activity);
                if (resPrepared) {
                    // The flag depends only on the page index: it is true for every page after the
                    // first.
                    if (modeIndex > 0) {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.bookClassNames, modeIndex, true));
                    } else {
                        gridView.setAdapter(new ShelfAdapter(this.studyContext, this.activity.bookClassNames, modeIndex, false));
                    }
                } else {
                    gridView.setAdapter(new ImageGridAdapter(this.studyContext, this.activity.topMargins, this.activity.leftMargins, modeIndex));
                }
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                gridView.setVerticalSpacing(this.activity.studyCount);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(0));
                gridView.setFocusable(false);
                this.activity.moduleViews.add(gridView);
                gridIndex = modeIndex + 1;
            }
            for (int bookIndex = 0; bookIndex < pageCount_book; bookIndex++) {
                GridView gridView = new GridView(this.activity);
                gridView.setAdapter(new BookShelfAdapter(this.studyContext, (ArrayList) this.activity.appInfos, bookIndex));
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                gridView.setVerticalSpacing(this.activity.studyCount);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(0));
                this.activity.moduleViews.add(gridView);
            }
            this.activity.viewPager.setPageMargin((int) (150.0f * this.activity.screenUtils.getWidthScale()));
            StudyPagerAdapter pagerAdapter = new StudyPagerAdapter(this.activity);
            this.activity.viewPager.setAdapter(pagerAdapter);
            this.activity.pageControl = (MyPageControlView) this.activity.findViewById(R.id.foot);
            this.activity.pageControl.bindPager(this.activity.viewPager);
            this.activity.menuHelper.bindPager(this.activity.viewPager);
            this.activity.pageControl.updateIndicators(0);
            this.firstLoad = false;
            PrefsUtils.putInt(this.studyContext, "download_res_succeed", 0);
        }
        // Code 3 reloads appInfos through loadAppList. pageCount_book above was counted before
        // this reload, so the new app page count is computed separately below.
        if (3 == complete) {
            this.activity.appInfos.clear();
            this.activity.loadAppList();
            // With no apps left, the old app pages, lastStudyHour of them, are dropped from the
            // end and the first page is shown.
            if (this.activity.appInfos.size() == 0) {
                int removeIndex = pageCount_mode;
                while (true) {
                    int index = removeIndex;
                    // The loop runs lastStudyHour times; for example, with 2 class-name pages and
                    // lastStudyHour 1, index 2 runs once.
                    if (index >= this.activity.lastStudyHour + pageCount_mode) {
                        break;
                    }
                    this.activity.moduleViews.remove(this.activity.moduleViews.size() - 1);
                    removeIndex = index + 1;
                }
                this.activity.viewPager.setpagerCount(pageCount_mode);
                this.activity.viewPager.setAdapter(new StudyPagerAdapter(this.activity));
                this.activity.viewPager.setCurrentItem(0, false);
                this.activity.pageControl.bindPager(this.activity.viewPager);
                this.activity.menuHelper.bindPager(this.activity.viewPager);
                this.activity.pageControl.updateIndicators(0);
            } else if (this.activity.lastStudyHour > 0) {
                int bookPages = (int) Math.ceil(this.activity.appInfos.size() / 8.0f);
                int removeIndex = pageCount_mode;
                while (true) {
                    int index = removeIndex;
                    if (index >= pageCount_mode + this.activity.lastStudyHour) {
                        break;
                    }
                    // Book pages are always the last pages, so each pass removes the last one.
                    this.activity.moduleViews.remove(this.activity.moduleViews.size() - 1);
                    removeIndex = index + 1;
                }
                // Stores the new app page count for the next code-3 message.
                this.activity.lastStudyHour = bookPages;
                for (int bookIndex = 0; bookIndex < bookPages; bookIndex++) {
                    GridView gridView = new GridView(this.activity);
                    gridView.setAdapter(new BookShelfAdapter(this.studyContext, (ArrayList) this.activity.appInfos, bookIndex));
                    gridView.setNumColumns(4);
                    gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                    gridView.setVerticalSpacing(this.activity.studyCount);
                    gridView.setGravity(Gravity.CENTER);
                    gridView.setSelector(new ColorDrawable(0));
                    this.activity.moduleViews.add(gridView);
                }
                this.activity.viewPager.setpagerCount(pageCount_mode + bookPages);
                StudyPagerAdapter pagerAdapter = new StudyPagerAdapter(this.activity);
                this.activity.viewPager.setAdapter(pagerAdapter);
                // Requests item mode+bookPages and marks indicator mode+bookPages-1. For example,
                // 2 class-name pages and 9 apps give bookPages 2, item 4 and indicator 3, the last
                // of pages 0 to 3.
                this.activity.viewPager.setCurrentItem(pageCount_mode + bookPages, false);
                this.activity.pageControl.bindPager(this.activity.viewPager);
                this.activity.menuHelper.bindPager(this.activity.viewPager);
                this.activity.pageControl.updateIndicators((pageCount_mode + bookPages) - 1);
            } else {
                int bookPages = (int) Math.ceil(this.activity.appInfos.size() / 8.0f);
                this.activity.lastStudyHour = bookPages;
                for (int bookIndex = 0; bookIndex < bookPages; bookIndex++) {
                    GridView gridView = new GridView(this.activity);
                    gridView.setAdapter(new BookShelfAdapter(this.studyContext, (ArrayList) this.activity.appInfos, bookIndex));
                    gridView.setNumColumns(4);
                    gridView.setHorizontalSpacing(this.activity.lastStudyMinute);
                    gridView.setVerticalSpacing(this.activity.studyCount);
                    gridView.setGravity(Gravity.CENTER);
                    gridView.setSelector(new ColorDrawable(0));
                    this.activity.moduleViews.add(gridView);
                }
                this.activity.viewPager.setpagerCount(pageCount_mode + bookPages);
                StudyPagerAdapter pagerAdapter = new StudyPagerAdapter(this.activity);
                this.activity.viewPager.setAdapter(pagerAdapter);
                this.activity.viewPager.setCurrentItem(pageCount_mode + bookPages, false);
                this.activity.pageControl.bindPager(this.activity.viewPager);
                this.activity.menuHelper.bindPager(this.activity.viewPager);
                this.activity.pageControl.updateIndicators((pageCount_mode + bookPages) - 1);
            }
        }
        // Code 2 empties the pager's child views but leaves moduleViews and the adapter untouched.
        if (2 == complete) {
            this.activity.viewPager.removeAllViews();
            this.firstLoad = true;
        }
    }
}
