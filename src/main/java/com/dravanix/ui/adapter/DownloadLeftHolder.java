/*
 * Caches the one name TextView of a left-list row so recycled rows skip the lookup.
 */
package com.dravanix.ui.adapter;

import android.widget.TextView;

/**
 * 上传下载可左边列表的holder
 */
class DownloadLeftHolder {
	final DownloadLeftAdapter adapter;

	/**
	 * 书本名称
	 */
	TextView nameView;

	DownloadLeftHolder(DownloadLeftAdapter adapter) {
		this.adapter = adapter;
	}
}
