/*
 * Caches the four text views of one usage-record row, built once by StudyHistoryAdapter and reused
 * through the row's tag.
 */
package com.dravanix.ui.adapter;

import android.widget.TextView;

/**
 * @method 使用记录view holder
 */
class StudyHistoryHolder {
	final StudyHistoryAdapter adapter;
	/**
	 * 完成日期
	 */
	TextView dateView;
	/**
	 * 完成时间
	 */
	TextView timeView;
	/**
	 * 书本名称
	 */
	TextView nameView;
	/**
	 * 完成次数
	 */
	TextView countView;

	StudyHistoryHolder(StudyHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
