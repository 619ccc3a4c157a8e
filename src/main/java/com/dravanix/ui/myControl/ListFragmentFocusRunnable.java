/*
 * Posted by MyListFragment to report its ListView as focusable; it needs listView to be non-null
 * when it runs.
 */
package com.dravanix.ui.myControl;

/**
 * 类ListFragmentFocusRunnable.java
 * 
 */
class ListFragmentFocusRunnable implements Runnable
{
	final MyListFragment	fragment;

	ListFragmentFocusRunnable(MyListFragment listFragment)
	{
		fragment = listFragment;
	}

	@Override
	public void run()
	{
		fragment.listView.focusableViewAvailable(fragment.listView);
	}
}
