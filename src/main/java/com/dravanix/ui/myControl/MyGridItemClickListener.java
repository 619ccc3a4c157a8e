/*
 * Click handler for one cell of a MyGridLayout. It keeps the cell's position from creation and
 * passes it, with the clicked view, to an OnGridItemClickListener, which must be non-null.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 类MyGridItemClickListener.java
 */
class MyGridItemClickListener implements View.OnClickListener
{
	final MyGridLayout			gridLayout;
	private final int				position;
	private final OnGridItemClickListener	listener;

	MyGridItemClickListener(MyGridLayout myGridLayout, OnGridItemClickListener onGridItemClickListener, int itemPosion)
	{
		this.gridLayout = myGridLayout;
		listener = onGridItemClickListener;
		position = itemPosion;
	}

	@Override
	public void onClick(View v)
	{
		listener.onItemClick(v, position);
	}
}
