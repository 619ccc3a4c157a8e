/*
 * Fragment that shows a ListView from the list_content layout, with a container that can fade in
 * or out. ensureList binds the list, image and container views once the view exists. It then
 * attaches the item-click forwarder, re-applies any adapter set earlier and posts a focus request.
 * onDestroyView drops the list and cancels that request. Subclasses override onListItemClick to
 * react to taps.
 */
package com.dravanix.ui.myControl;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravanix.R;

/**
 * 类MyListFragment.java
 * 
 */
public class MyListFragment extends Fragment
{

	ListAdapter				adapter;
	ListView				listView;
	View					listContainer;
	boolean					listShown;
	ImageView				imageView;
	private final Handler	handler				= new Handler();
	private final Runnable	focusRunnable		= new ListFragmentFocusRunnable(this);
	private final AdapterView.OnItemClickListener	itemClickListener	= new ListFragmentItemClickListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.list_content, container, false);
	}

	@Override
	public void onDestroyView()
	{
		// The posted focus request is removed before listView is cleared, so it cannot run against
		// a null list.
		handler.removeCallbacks(focusRunnable);
		listView = null;
		listShown = false;
		super.onDestroyView();
	}

	/**
	 * Empty by default; ListFragmentItemClickListener calls it for each item click.
	 */
	public void onListItemClick(ListView l, View v, int position, long id)
	{

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ensureList();
	}

	private void ensureList()
	{
		// Returns at once when the list is already bound, so getListView and setListShown can call
		// this freely.
		if (listView != null)
			return;
		View root = getView();
		// Throws if called before onCreateView has returned a view, for example from an early
		// getListView.
		if (root == null)
			throw new IllegalStateException("Content view not yet created");
		if (root instanceof ListView)
		{
			listView = (ListView)root;
		}
		else
		{
			imageView = (ImageView)root.findViewById(R.id.image);
			listContainer = root.findViewById(R.id.listContainer);
			View rawListView = root.findViewById(android.R.id.list);
			if (!(rawListView instanceof ListView))
			{
				throw new RuntimeException("Content has view with id attribute 'android.R.id.list' "
						+ "that is not a ListView class");
			}
			listView = (ListView)rawListView;
			if (listView == null)
			{
				throw new RuntimeException("Your content must have a ListView whose id attribute is "
						+ "'android.R.id.list'");
			}
		}
		listShown = true;
		listView.setOnItemClickListener(itemClickListener);
		if (adapter != null)
		{
			// Clearing the field first makes setListAdapter see no earlier adapter when it
			// re-applies the one set before the view existed.
			ListAdapter adapter = this.adapter;
			this.adapter = null;
			setListAdapter(adapter);
		}
		handler.post(focusRunnable);
	}

	public void setListAdapter(ListAdapter adapter)
	{
		boolean hadAdapter = this.adapter != null;
		this.adapter = adapter;
		if (listView != null)
		{
			listView.setAdapter(adapter);
			if (!listShown && !hadAdapter)
				setListShown(true, getView().getWindowToken() != null);
		}
	}

	public ListView getListView()
	{
		ensureList();
		return listView;
	}

	private void setListShown(boolean shown, boolean animate)
	{

		ensureList();
		if (listShown == shown)
			return;
		listShown = shown;
		if (shown)
		{
			if (animate)
				listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			else
				listContainer.clearAnimation();
			listContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			if (animate)
				listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			else
				listContainer.clearAnimation();
			listContainer.setVisibility(View.GONE);
		}
	}
}
