/*
 * Holds the icon, title and check button of one app row, plus the PlaylistAdapter it was created
 * with.
 */
package com.dravanix.ui.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * view holder for apps
 */
class AppHolder {
	final PlaylistAdapter adapter;
	/**
	 * 应用icon
	 */
	ImageView iconView;
	/**
	 * 应用名称
	 */
	TextView titleView;

	/**
	 * 是否被选中
	 */
	ImageButton checkButton;

	AppHolder(PlaylistAdapter playlistAdapter) {
		adapter = playlistAdapter;
	}
}
