/*
 * Draws a row of page dots for a MyViewPager, highlighting the current page. bindPager reads the
 * page count from the pager's adapter and registers a PageControlPageChangeListener holding this
 * view. updateIndicators rebuilds every dot from scratch on each call.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;

public class MyPageControlView extends LinearLayout {
   
private Context context;
    
    /**
     * Zero until bindPager runs.
     */
    private int pageCount;
    
    public MyPageControlView(Context context) {
        super(context);
        
        this.context = context;
    }
    
    public MyPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }
    
    //更新小点的方法
	public void updateIndicators(int selIndex) {
        // Removes the previous dots so repeated calls never stack them.
        this.removeAllViews();
        
        //小点的数
        int dotNum = pageCount;
        
        //当前页码
        int pageNum = selIndex + 1;
        
        // With zero or one page, including before bindPager, the row stays empty.
        if (dotNum > 1) {
            
            //分组数
            int currGroup = pageNum % dotNum == 0 ? pageNum / dotNum - 1: pageNum / dotNum;
            
            //这组的头一张图片的序号
            int firIndex = currGroup * dotNum;
            
            //负数没有意义，所以要把负数设为0
            if (firIndex <0) firIndex = 0;
            
            // Because dotNum equals pageCount, any in-range page falls in group 0: pageCount 5 and
            // selIndex 4 give pageNum 5, 5 % 5 == 0, so currGroup is 5 / 5 - 1 = 0 and the fifth
            // dot is highlighted.
            for (int i = 0; i < dotNum; i++) {
                //超出总页数的点不显示
                if (firIndex + i + 1 > pageCount) break;
            
                ImageView dot = new ImageView(context);
                //如果pageNum减去小组头一张的序号，等于小组的序号，则说明是当前点，应给予高亮显示
                if (firIndex + i + 1 == pageNum) {
                	dot.setImageResource(R.drawable.page_indicator_focused);
                }
                else {
                	dot.setImageResource(R.drawable.page_indicator);
                }
                // Each dot is 32 by 32 units with an 8-unit left gap, all multiplied by the screen
                // scale ratio.
                LayoutParams lp = new LayoutParams((int) (32*ScreenUtils.getInstance(context).getScaleRatio()),(int) (32*ScreenUtils.getInstance(context).getScaleRatio()));
                lp.leftMargin = (int) (8*ScreenUtils.getInstance(context).getScaleRatio());
                dot.setLayoutParams(lp);
                
                this.addView(dot);
            }
        }
    }
    
   
    
    
    /**
     * The count is read once here, so later changes to the adapter's size are not reflected in the
     * dots.
     */
    public void bindPager(MyViewPager pager) {
        pageCount = pager.getAdapter().getCount();
        
        pager.setOnPageChangeListener(new PageControlPageChangeListener(this));
        
        
    }
}
