package com.dravanix.ui.myControl;

/**
 * Any result other than 0 or -1 keeps the stroke.
 */
public interface StepProvider {
    
	/**
	 * 获取下一步骤
	 * @return 
	 *  等于0：稍后再次获取
	 *  等于-1：丢弃当前笔画
	 */
	public int getStep();
}
