/*
 * Disables cover image loading while the playlist is dragged or flung. When scrolling comes to
 * rest, it calls registerScreenReceiver.
 */
package com.dravanix.app.audioplay;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class PlaylistScrollListener implements OnScrollListener {
	final AudioPlayActivity activity;

	PlaylistScrollListener(AudioPlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * Left empty: only changes of scroll state are handled.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			activity.registerScreenReceiver();
			activity.listView.getFirstVisiblePosition();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			activity.listView.getFirstVisiblePosition();
			activity.coverLoader.disableLoading();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			activity.coverLoader.disableLoading();
			break;
		}
	}
}
