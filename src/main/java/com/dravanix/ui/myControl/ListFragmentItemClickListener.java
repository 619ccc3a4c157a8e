/*
 * Forwards item clicks to MyListFragment.onListItemClick. The fragment sets it only on its
 * ListView, so the cast of the parent to ListView holds.
 */
package com.dravanix.ui.myControl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 类ListFragmentItemClickListener.java
 * 
 */
class ListFragmentItemClickListener implements AdapterView.OnItemClickListener
{
	final MyListFragment	fragment;

	ListFragmentItemClickListener(MyListFragment listFragment)
	{
		fragment = listFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		fragment.onListItemClick((ListView)parent, v, position, id);
	}
}
