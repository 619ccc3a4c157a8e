/*
 * Moves a MySlideSwitch knob between two x positions in 5-pixel steps, setting state 2 while it
 * moves. It sleeps 10 ms between repaints, so it belongs on a worker thread; repaints go through
 * postInvalidate, which may be called from any thread.
 */
package com.dravanix.ui.myControl;

/**
 * 类SlideSwitchAnimator.java
 * 
 */
class SlideSwitchAnimator implements Runnable
{
	private int				startPos;
	private int				endPos;
	private int				animate;
	final MySlideSwitch	slideSwitch;

	public SlideSwitchAnimator(MySlideSwitch slideSwitch, float from, float to, int animate)
	{
		this.slideSwitch = slideSwitch;
		startPos = (int)from;
		endPos = (int)to;
		this.animate = animate;
	}

	@Override
	public void run()
	{
		int stepCount;
		if (endPos > startPos)
		{
			stepCount = 5;
		}
		else
		{
			stepCount = -5;
		}

		if (animate != 0)
		{
			int currentPos = startPos + stepCount;
			// Going from 0 to 60, this draws 5 through 50, then snaps to 60 and sets state 1,
			// since 60 exceeds 35.
			while (Math.abs(currentPos - endPos) > 5)
			{
				slideSwitch.currentX = currentPos;
				slideSwitch.state = 2;
				slideSwitch.postInvalidate();
				currentPos += stepCount;
				try
				{
					// 为了要有动画效果，因此睡眠10毫秒再重画
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			slideSwitch.currentX = endPos;
			slideSwitch.state = slideSwitch.currentX > 35 ? 1 : 0;
			slideSwitch.postInvalidate();
		}
		else
		{
			// 没有过渡动画，直接重画
			slideSwitch.state = 2;
			slideSwitch.postInvalidate();
		}
	}
}
