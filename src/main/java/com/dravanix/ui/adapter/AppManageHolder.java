package com.dravanix.ui.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * view holder for app manage
 */
class AppManageHolder {
	/**
	 * Cached child views of one row in the app management list.
	 */
	final AppManageAdapter adapter;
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
	CheckBox checkBox;
	AppManageHolder (AppManageAdapter appManageAdapter){
		adapter = appManageAdapter;
	}
}
