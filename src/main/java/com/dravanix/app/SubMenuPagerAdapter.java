/*
 * Builds sub-menu pages for a ViewPager, eight items per page in two rows of up to four square
 * views centred on screen. Each item view gets id index + 3000, the drawable at icons[index] and
 * itemClickListener, which must be set before pages are created because each view copies it when
 * built. Other classes recover the index from that id.
 */
package com.dravanix.app;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravanix.common.utils.ScreenUtils;

class SubMenuPagerAdapter extends PagerAdapter {
    private int pageCount = 0;
    private int itemCount = 0;

    final TsubMenuActivity activity;
    public View.OnClickListener itemClickListener = null;

    // 空间布局偏移变量
    private int iconSize = (int) (215 * ScreenUtils.scale);
    private int itemGap = (int) (60 * ScreenUtils.scale);
    private int itemMargin = (int) (10 * ScreenUtils.scale);

    /**
     * The offsets centre the 4×2 grid, e.g. scale 1 on 1920×1080: left (1920 − 860 − 180)/2 = 440,
     * top (1080 − 430 − 60)/2 − 10 = 285, second row 285 + 215 + 60 + 20 = 580.
     */
    private int leftOffset = (ScreenUtils.screenWidth - iconSize * 4 - itemGap * 3) / 2;
    private int topOffset = (ScreenUtils.screenHeight - iconSize * 2 - itemGap) / 2 - itemMargin;
    private int secondRowTop = topOffset + iconSize + itemGap + itemMargin + itemMargin;

    // 创建布局时定义的中间变量
    private RelativeLayout.LayoutParams layoutParams = null;
    /**
     * Scratch fields overwritten for each view built; they hold only the last one.
     */
    private View itemView = null;

    public SubMenuPagerAdapter(TsubMenuActivity activity, int itemCount) {
        this.activity = activity;
        setItemCount(itemCount);
    }

    // 每页两行,每行最多4个方块.
    private RelativeLayout createPage(Context context, int pageIndex) {
        RelativeLayout page = new RelativeLayout(context);
        page.setClickable(true);
        page.setOnClickListener(itemClickListener);

        // Page p starts at item 8p; e.g. 11 items put items 8 to 10 in the first row of page 1.
        int index = pageIndex * 8;
        int i, j;
        j = 0;
        for (i = 0; i < 4 && index < this.itemCount; index++, i++) {
            // 方块(方体)
            this.itemView = new View(context);
            this.itemView.setId(index + 3000);
            page.addView(this.itemView);
            this.itemView.setClickable(true);
            this.itemView.setOnClickListener(itemClickListener);
            // getLayoutParams is non-null only because addView without params gave the view
            // RelativeLayout defaults, so addView must come first.
            this.layoutParams = (RelativeLayout.LayoutParams) this.itemView
                    .getLayoutParams();

            // Column i sits at leftOffset + i × (iconSize + itemGap), e.g. column 2 at 440 + 550 =
            // 990.
            this.layoutParams.leftMargin = this.leftOffset + (this.iconSize + this.itemGap) * i;
            // 第一行
            this.layoutParams.topMargin = this.topOffset;
            this.layoutParams.width = this.layoutParams.height = this.iconSize;
            this.itemView.setBackground(this.activity.icons.get(index));
        }

        // Continues from where the first row stopped, and runs only when that row filled all four
        // slots.
        for (j = 0; j < 4 && index < this.itemCount; index++, j++) {
            // 方块(方体)
            this.itemView = new View(context);
            this.itemView.setId(index + 3000);
            page.addView(this.itemView);
            this.itemView.setClickable(true);
            this.itemView.setOnClickListener(itemClickListener);
            this.layoutParams = (RelativeLayout.LayoutParams) this.itemView
                    .getLayoutParams();

            this.layoutParams.leftMargin = this.leftOffset + (this.iconSize + this.itemGap) * j;
            // 第二行
            this.layoutParams.topMargin = this.secondRowTop;
            this.layoutParams.width = this.layoutParams.height = this.iconSize;
            this.itemView.setBackground(this.activity.icons.get(index));
        }
        return page;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        RelativeLayout page = createPage(container.getContext(), position);
        ((ViewPager) container).addView(page);
        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

        // 请求回收内存
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Rounds up to whole pages: 8 items give 1 page, 9 give 2, 0 give 0.
     */
    public void setItemCount(int itemCount) {
        this.pageCount = itemCount / 8;
        if (0 != itemCount % 8) {
            this.pageCount++;
        }
        this.itemCount = itemCount;
    }
}
