/*
 * Shows the play modes as a column of image-backed text views, drawing the mode saved for one
 * named player in its pressed state.
 */
package com.dravanix.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.sound.ClickSoundHelper;

/**
 * 播放模式选择Adapter
 */
public class PlayModeAdapter extends BaseAdapter {

	private Context context;

	private SparseIntArray playModes;

	private int currentMode;

	public PlayModeAdapter(Context context, SparseIntArray playModes,
			String name) {
		this.context = context;

		this.playModes = playModes;

		// The key is built from the name, so "story" reads "AudioPM_storyPlayMod".
		currentMode = PrefsUtils.getInt(this.context,
				"AudioPM_" + name + "PlayMod");
	}

	@Override
	public int getCount() {
		return playModes.size();
	}

	@Override
	public Object getItem(int position) {
		// Keys in playModes start at 1, so row 0 maps to key 1; a missing key gives 0.
		return playModes.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new view is built on every call instead of reusing convertView, so each row gets its
		// own click-sound binding.
		TextView txtView = new TextView(context);
		txtView.setLayoutParams(new AbsListView.LayoutParams(
				(int) (245 * ScreenUtils.getInstance(context).getScale()),
				(int) (53.8 * ScreenUtils.getInstance(context).getScale())));
		txtView.setBackgroundResource(playModes.get(position + 1));

		ClickSoundHelper.bindClickSound(txtView, R.raw.clickselect,
				(BaseActivity) context);
		// The saved mode is compared with the zero-based row, so a saved 2 highlights the third
		// row; rows past 4 keep their normal drawable.
		if (position == currentMode) {
			switch (position) {
			case 0:
				txtView.setBackgroundResource(R.drawable.play_mode_one_pressed);
				break;
			case 1:
				txtView.setBackgroundResource(R.drawable.play_mode_one_loop_pressed);
				break;
			case 2:
				txtView.setBackgroundResource(R.drawable.play_mode_order_pressed);
				break;
			case 3:
				txtView.setBackgroundResource(R.drawable.play_mode_all_pressed);
				break;
			case 4:
				txtView.setBackgroundResource(R.drawable.play_mode_random_pressed);
				break;
			}
		}
		return txtView;
	}

}
