/*
 * Callbacks that a page-flip widget uses to report a selected page, a raw touch and a turn
 * position.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;

/**
 * 滑动作效果监听器
 */
public interface PageFlipListener {
	/**
	 * @param isTurnToForward
	 * @param index 当前页索引
	 */
    public void onPageSelected(boolean isTurnToForward,int index);
    
    public void onPageTouch(MotionEvent event);
    
    public void onPageTurn(int eventX,int eventY);
}
