package com.dravanix.ui.myControl;

/**
 * 类OnSlideStateChangedListener.java
 * 
 */
public interface OnSlideStateChangedListener
{
	/**
	 * 滑动开关状态发生改变，
	 * @param currentState 当前状态
	 */
	public void onSlideStateChanged(int currentState);
}
