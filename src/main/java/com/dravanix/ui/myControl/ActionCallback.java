/*
 * Callback with no arguments, invoked when some operation has completed.
 */
package com.dravanix.ui.myControl;

/**
 * 类ActionCallback.java
 * 
 */
public interface ActionCallback
{
	void onCompleted();
}
