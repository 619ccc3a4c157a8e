/*
 * Callback that receives the new checked value of a sliding switch control.
 */
package com.dravanix.ui.myControl;

/**
 * 滑动状态改变监听接口
 * 
 */
public interface CheckChangeListener
{
	public void onCheckChanged(boolean checked);
}
