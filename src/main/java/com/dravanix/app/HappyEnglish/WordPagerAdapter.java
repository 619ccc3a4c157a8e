/*
 * Pager adapter that shows the words of one set as pages of ten cells, in two rows of five. Each
 * cell holds the word text and up to three stars based on the host's score for that word. Cells
 * are built in code when a page is instantiated, get the id 20000 plus the word index, and turn
 * red when that index is selected. setSelectedWord moves the host's pager to the word's page and
 * finds cells again by those ids to move the red highlight, refresh the stars and spin the new
 * cell. Word text comes from the native word lookup with setIndex, and sizes from the host's
 * convertSize and screen density.
 */
package com.dravanix.app.HappyEnglish;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;

class WordPagerAdapter extends PagerAdapter {
    /**
     * Attached to each page and each cell, so it must be set before pages are instantiated.
     */
    public View.OnClickListener clickListener = null;
    /**
     * Word index drawn in red, or -1 for none. buildPage reads it, so pages built later also show
     * the highlight.
     */
    int selectedIndex = -1;
    /**
     * Pages needed for the words at ten per page, rounded up.
     */
    int pageCount = 0;
    final TheGJYB host;
    private int setIndex = 0;
    private int totalCount = 0;
    private Drawable cellBackground = null;
    private Drawable starDrawable = null;

    /**
     * A count of 23 gives 23 / 10 = 2 pages, plus one for the remaining three words, so 3 pages.
     */
    public WordPagerAdapter(TheGJYB host, int setIndex, int count) {
        this.host = host;
        this.setIndex = setIndex;
        this.pageCount = count / 10;
        if(count % 10 != 0) {
            ++pageCount;
        }
        this.totalCount = count;
        this.cellBackground = BitmapUtils.toDrawable(host.loadBitmap("xuanzige", ""));
        this.starDrawable = BitmapUtils.toDrawable(host.loadBitmap("xingxing", ""));
    }

    /**
     * Builds the page for words page * 10 onward: at most five cells in the first row and five in
     * the second, stopping at totalCount. In each cell, a RelativeLayout, child 0 is the text and
     * children 1 to 3 are the stars; setSelectedWord relies on this order.
     */
    private RelativeLayout buildPage(Context context, int page) {
        RelativeLayout pageLayout = new RelativeLayout(context);
        pageLayout.setClickable(true);
        pageLayout.setOnClickListener(this.clickListener);

        int cellWidth = (int)(189 * ScreenUtils.density);
        int cellHeight = (int)(220 * ScreenUtils.density);
        int gap = (int)(48 * ScreenUtils.density);
        // Centres the block of five cells and four gaps: at density 1 and a screen width of 1280,
        // (1280 - 945 - 192) / 2 = 71.
        int startX = (ScreenUtils.screenWidth - cellWidth * 5 - gap * 4) / 2;
        int startY = (ScreenUtils.screenHeight - cellHeight * 2 - gap) / 2;
        int rowY2 = startY + cellHeight + gap;
        int textOffsetX = (int) (32 * ScreenUtils.density);
        int textOffsetY = (int)(20 * ScreenUtils.density);
        int textWidth = (int)(126 * ScreenUtils.density);
        int textHeight = (int)(126 * ScreenUtils.density);
        int starWidth = (int)(53 * ScreenUtils.density);
        int starHeight = (int)(52 * ScreenUtils.density);
        int starOffsetY = (int)(158 * ScreenUtils.density);
        int starStartX = (int)(17 * ScreenUtils.density);
        int starGap = (int)(2 * ScreenUtils.density);

        int textSize = host.convertSize(host.handle, 100);
        int padTopSize = 0;
        // Modules other than shiZi use smaller text in a wider box; pinYin then replaces the top
        // padding.
        if(host.shiZiModuleId != host.moduleId) {
            textSize = host.convertSize(host.handle, 72);
            textOffsetX = (int)(8 * ScreenUtils.density);
            textWidth = (int)(174 * ScreenUtils.density);
            padTopSize = -host.convertSize(host.handle, 18);
        }
        if (host.pinYinModuleId == host.moduleId) {
            padTopSize = -host.convertSize(host.handle, 14);
        }
        int dataPos = page * 10;
        // dataPos carries over from this row to the second, so page 2 shows words 20 to 29 with
        // ids 20020 to 20029.
        for(int col = 0; col < 5 && dataPos < this.totalCount; ++col) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(dataPos + 20000);
            // The cell is added before getLayoutParams is read, because its params exist only once
            // the parent has generated them; the params object is then edited in place before the
            // first layout.
            pageLayout.addView(layout);
            layout.setClickable(true);
            layout.setOnClickListener(this.clickListener);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            layoutParam.leftMargin = startX + col * (cellWidth + gap);
            layoutParam.topMargin = startY;
            layoutParam.width = cellWidth;
            layoutParam.height = cellHeight;
            layout.setBackground(this.cellBackground);

            TextView textView = new TextView(context);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padTopSize, 0, 0);
            if(dataPos == this.selectedIndex) {
                textView.setTextColor(Color.RED);
            }
            else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Always true inside this loop, so dataPos advances once per cell and dataPos - 1
            // below is this cell's word.
            if(dataPos < this.totalCount) {
                textView.setText(NativeMethodUtils.MiaoHongGetWordOne(this.setIndex, dataPos));
                ++dataPos;
            }
            layout.addView(textView);
            RelativeLayout.LayoutParams txtLayoutParam = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            txtLayoutParam.leftMargin = textOffsetX;
            txtLayoutParam.topMargin = textOffsetY;
            txtLayoutParam.width = textWidth;
            txtLayoutParam.height = textHeight;

            for(int star = 0; star < 3; ++star) {
                View starView = new View(context);
                layout.addView(starView);
                RelativeLayout.LayoutParams starParam = (RelativeLayout.LayoutParams)starView.getLayoutParams();
                starParam.leftMargin = starStartX + star * (starWidth + starGap);
                starParam.topMargin = starOffsetY;
                starParam.width = starWidth;
                starParam.height = starHeight;
                starView.setBackground(starDrawable);
                // Star s is hidden while the score is below 60 + 20s, except that a score of 95 or
                // more shows all three: 85 shows two stars, 95 shows three.
                if(host.scores[dataPos - 1] < 60 + star * 20 && host.scores[dataPos - 1] < 95) {
                    starView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Second row: the same as the first except for its top margin, continuing from the dataPos
        // the first row left.
        for(int col = 0; col < 5 && dataPos < this.totalCount; ++col) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(dataPos + 20000);
            pageLayout.addView(layout);
            layout.setClickable(true);
            layout.setOnClickListener(this.clickListener);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            layoutParam.leftMargin = startX + col * (cellWidth + gap);
            layoutParam.topMargin = rowY2;
            layoutParam.width = cellWidth;
            layoutParam.height = cellHeight;
            layout.setBackground(this.cellBackground);

            TextView textView = new TextView(context);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padTopSize, 0, 0);
            if(dataPos == this.selectedIndex) {
                textView.setTextColor(Color.RED);
            }
            else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if(dataPos < this.totalCount) {
                textView.setText(NativeMethodUtils.MiaoHongGetWordOne(this.setIndex, dataPos));
                ++dataPos;
            }
            layout.addView(textView);
            RelativeLayout.LayoutParams txtLayoutParam = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            txtLayoutParam.leftMargin = textOffsetX;
            txtLayoutParam.topMargin = textOffsetY;
            txtLayoutParam.width = textWidth;
            txtLayoutParam.height = textHeight;

            for(int star = 0; star < 3; ++star) {
                View starView = new View(context);
                layout.addView(starView);
                RelativeLayout.LayoutParams starParam = (RelativeLayout.LayoutParams)starView.getLayoutParams();
                starParam.leftMargin = starStartX + star * (starWidth + starGap);
                starParam.topMargin = starOffsetY;
                starParam.width = starWidth;
                starParam.height = starHeight;
                starView.setBackground(starDrawable);
                if(host.scores[dataPos - 1] < 60 + star * 20 && host.scores[dataPos - 1] < 95) {
                    starView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return pageLayout;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The returned key is the page view itself, which isViewFromObject compares by identity.
        RelativeLayout layout = buildPage(container.getContext(), position);
        // Half-transparent black behind the cells.
        layout.setBackgroundColor(0x80000000);
        ((ViewPager)container).addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Moves the pager to page index / 10 if needed. Cells are found only on pages that are
     * currently built; when a cell is not found, only selectedIndex changes and buildPage colours
     * the cell later.
     */
    public void setSelectedWord(int index) {
        if(host.viewPager.getCurrentItem() != (index / 10)) {
            host.viewPager.setCurrentItem(index / 10);
        }

        // Returns the old cell to black and recomputes its stars with the same rule as buildPage.
        if( -1 != this.selectedIndex) {
            RelativeLayout layout = (RelativeLayout)host.viewPager.findViewById(this.selectedIndex + 20000);
            if(null != layout) {
                ((TextView)layout.getChildAt(0)).setTextColor(Color.BLACK);
                for (int star = 0; star < 3; ++star) {
                    if( host.scores[selectedIndex] < 60 + star * 20 && host.scores[selectedIndex] < 95) {
                        layout.getChildAt(star + 1).setVisibility(View.INVISIBLE);
                    }
                    else {
                        layout.getChildAt(star + 1).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        this.selectedIndex = index;
        RelativeLayout layout = (RelativeLayout)host.viewPager.findViewById(this.selectedIndex + 20000);
        if(null != layout) {
            ((TextView)layout.getChildAt(0)).setTextColor(Color.RED);
            for (int star = 0; star < 3; ++star) {
                if( host.scores[selectedIndex] < 60 + star * 20 && host.scores[selectedIndex] < 95) {
                    layout.getChildAt(star + 1).setVisibility(View.INVISIBLE);
                }
                else {
                    layout.getChildAt(star + 1).setVisibility(View.VISIBLE);
                }
            }

            // Spins the newly selected cell one full turn around its vertical axis, back to its
            // rest angle, over 700 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    layout, "rotationY", new float[]{-360, 0});
            animator.setDuration(700);
            animator.start();
        }
    }

}
