package com.dravanix.ui.myControl;

/**
 * 侧边滑动控件监听
 */
public interface MySlideSwitchListener {
	/**
	 * 选择项改变监听
	 * @param view 自定义控件
	 * @param status 状态
	 */
	public void onSlideChanged(MySlideSwitch view, int status);
}
