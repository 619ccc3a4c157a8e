/*
 * Callback interface through which a listener receives a boolean state's new value.
 */
package com.dravanix.ui.myControl;

/**
 * Boolean变量的状态监听器接口定义
 * 
 */
public interface BooleanStateListener
{
	public void onStateChanged(boolean newState);
}
