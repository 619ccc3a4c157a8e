/*
 * Callback told a new position as a page and an index within it.
 */
package com.dravanix.ui.myControl;

/**
 * 类OnPositionChangedListener.java
 * 
 */
public interface OnPositionChangedListener
{
	void onPositionChanged(int page, int index);
}
