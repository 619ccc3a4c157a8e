/*
 * Supplies an item count and the View for each position.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 类ViewProvider.java
 * 
 */
public interface ViewProvider
{
	int getCount();

	View getView(int position);
}
