/*
 * Receives a tapped grid item view together with its position.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 类OnGridItemClickListener.java
 */
public interface OnGridItemClickListener
{
	void onItemClick(View item, int position);
}
