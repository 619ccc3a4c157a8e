/*
 * Handles a choice in the play mode popup. The list position is saved under a key built from the
 * study record's description, so each record keeps its own mode, and the mode button icon changes
 * to match. AudioProgressReceiver reads the same key when a track ends.
 */
package com.dravanix.app.audioplay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;

class PlayModeItemClickListener implements AdapterView.OnItemClickListener {
	final AudioPlayActivity activity;
	private final PopupWindow popupWindow;

	PlayModeItemClickListener(AudioPlayActivity activity,
			PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored as it is: 0 single, 1 single loop, 2 order, 3 list loop, 4
		// random. A position outside 0 to 4 is still saved but leaves the icon unchanged.
		PrefsUtils.putInt(activity.context, "AudioPM_"+activity.studyRecord.getDescription()+"PlayMod", position);
		activity.unusedIndex = position;
		switch (position) {
		case 0:// 单曲播放
			activity.modeButton.setImageDrawable(activity.resources
					.getDrawable(R.drawable.play_one_selector));
			break;
		case 1:// 单曲循环
			activity.modeButton.setImageDrawable(activity.resources
					.getDrawable(R.drawable.play_one_loop_selector));
			break;
		case 2:// 顺序播放
			activity.modeButton.setImageDrawable(activity.resources
					.getDrawable(R.drawable.play_order_selector));
			break;
		case 3:// 列表循环
			activity.modeButton.setImageDrawable(activity.resources
					.getDrawable(R.drawable.play_loop_selector));
			break;
		case 4:// 随机播放
			activity.modeButton.setImageDrawable(activity.resources
					.getDrawable(R.drawable.play_random_selector));
			break;
		}
		// The popup closes after every click, whatever the position.
		popupWindow.dismiss();
	}
}
