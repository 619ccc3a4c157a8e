/*
 * Polls the sub-menu pager until every item view on the created pages has a background. Views
 * without one take icons[id − 3000], so view id 3005 reads icons[5]. While any still lacks one,
 * the runnable reposts itself after 10 ms, waiting for SubMenuImageLoader to fill the list.
 */
package com.dravanix.app;

import android.view.View;
import android.view.ViewGroup;

class SubMenuBackgroundLoader implements Runnable {
    final TsubMenuActivity activity;

    SubMenuBackgroundLoader(TsubMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 为尚无背景的按钮设置背景图片,并统计仍未设置成功的数量.
        int pages = this.activity.viewPager.getChildCount(), index = 0;
        for (int i = 0; i < pages; i++) {
            ViewGroup page = (ViewGroup) this.activity.viewPager.getChildAt(i);
            int childs = page.getChildCount();
            for (int j = 0; j < childs; j++) {
                View child = page.getChildAt(j);
                if (child.getBackground() == null) {
                    child.setBackground(this.activity.icons.get(child.getId() - 3000));
                }
                if (child.getBackground() == null) {
                    index++;
                }
            }
        }

        // 如果仍有按钮没有背景,稍后再试.
        if (index >= 1) {
            this.activity.viewPager.postDelayed(this, 10);
        }
    }
}
