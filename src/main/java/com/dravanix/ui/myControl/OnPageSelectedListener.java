/*
 * Callback told the index of the page that was just selected.
 */
package com.dravanix.ui.myControl;

/**
 * 类OnPageSelectedListener.java
 * 
 */
public interface OnPageSelectedListener
{
	void onPageSelected(int page);
}
