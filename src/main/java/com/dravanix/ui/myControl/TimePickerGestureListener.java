/*
 * Gesture callbacks for MyTimePickerView: a down press stops a running scroll, a drag scrolls by
 * the finger's vertical distance, and a fling starts the view's scroller from the current position
 * and hands off to its message loop.
 */
package com.dravanix.ui.myControl;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 滚动控件手势监听事件类
 */
class TimePickerGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final MyTimePickerView timePickerView;
    TimePickerGestureListener(MyTimePickerView mytimepickerview){
        super();
        timePickerView = mytimepickerview;
    }
	
    /**
     * 按下事件，正在滚动时停止滚动
     */
	@Override
	public boolean onDown(MotionEvent e)
	{
		if (this.timePickerView.scrollingPerformed)
		{
			this.timePickerView.scroller.forceFinished(true);
			this.timePickerView.clearMessages();
			return true;
		}
		return false;
	}
	
	/**
     * 快速滑动监听事件
     */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Absolute pixel position: currentItem times item height plus the partial offset, e.g.
		// item 3, height 40 and offset 12 give 132.
		this.timePickerView.lastScrollY = (this.timePickerView.currentItem * this.timePickerView.getItemHeight() + this.timePickerView.scrollingOffset);
		// Cyclic pickers get bounds of plus or minus Integer.MAX_VALUE so a fling does not stop at
		// an end; otherwise the range runs from 0 to size times item height, and the velocity is
		// negated and halved.
		int maxY = this.timePickerView.cyclic ? Integer.MAX_VALUE : (this.timePickerView.adapter.getSize() * this.timePickerView.getItemHeight());
		int minY = this.timePickerView.cyclic ? -maxY : 0;
		this.timePickerView.scroller.fling(0, this.timePickerView.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
		// Message 0 drives the scroll handler, which calls justify once the fling ends.
		this.timePickerView.setNextMessage(0);
		return true;
	}
	
	/**
     * 滑动监听事件
     */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		this.timePickerView.startScrolling();
		// distanceY is the previous Y minus the current Y, so it is negated to scroll with the
		// finger.
		this.timePickerView.doScroll((int) -distanceY);
		return true;
	}
}
