/*
 * Reacts to two broadcasts for AudioPlayActivity, reading and writing that activity's fields
 * directly. A progress broadcast moves lrcView and forwards position and total to playerHandler. A
 * completion broadcast picks the next track by the play mode that PlayModeItemClickListener stores
 * in PrefsUtils under the same key.
 */
package com.dravanix.app.audioplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;

/**
 * 监听音频播放进度通知
 *
 */
class AudioProgressReceiver extends BroadcastReceiver {
	final AudioPlayActivity activity;

	AudioProgressReceiver(AudioPlayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.intent.action.DRAVANIX.AUDIOPROCESS".equals(action)) {
			// 获取当前播放进度
			int position = intent.getIntExtra("PlayLocation", 0);
			int total = intent.getIntExtra("AUDIO_TOTAL", 0);
			// Work is done only when AudioUtil.getSeconds of the position differs from the value
			// kept in unusedCounter, so repeated broadcasts for the same value do nothing.
			int currentIndex = AudioUtil.getSeconds(position);
			// 通知我们的audioProgress进度条更新
			if (currentIndex != activity.unusedCounter) {
				activity.lrcView.setPosition(position);
				int offset = activity.lrcView.getLineOffset();
				// A non-zero line offset scrolls lrcView by that amount and, when the view is
				// visible, redraws it from a new thread.
				if (offset != 0) {
					activity.playButton.setImageResource(R.drawable.play_pause_selector);
					if (activity.lrcView.getVisibility() == View.VISIBLE) {
						activity.lrcView.setOffsetY(activity.lrcView.getOffsetY() - offset);
						new Thread(new ProgressRedrawRunnable(this)).start();
					}
				}
				activity.unusedCounter = currentIndex;
				// Progress goes out as message 1, with position in arg1 and total in arg2, only
				// while the player reports playing.
				if (activity.player.isPlaying()) {
					Message msg = activity.playerHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = position;
					msg.arg2 = total;
					msg.sendToTarget();
				}
			}
		}
		if ("android.intent.action.DRAVANIX.AUDIOCOMPLETE".equals(action)) {
			// The mode is read again on each completion. Values 0 to 4 match the list positions in
			// PlayModeItemClickListener; any other value leaves the finished track with no
			// follow-up.
			int modeType = PrefsUtils.getInt(activity.context, "AudioPM_" + activity.studyRecord.getDescription()
					+ "PlayMod");
			switch (modeType) {
			// 单曲播放
			case 0:
				activity.modeButton.setImageDrawable(activity.resources
						.getDrawable(R.drawable.play_one_selector));
				activity.selectCurrentTrack(false);
				activity.stopPlayerService();
				break;
			// 单曲循环
			case 1:
				activity.modeButton.setImageDrawable(activity.resources
						.getDrawable(R.drawable.play_one_loop_selector));
				// Single loop replays the same currentIndex.
				activity.playCurrentTrack();
				activity.updatePlayerUi(false);
				break;
			// 顺序播放
			case 2:
				activity.modeButton.setImageDrawable(activity.resources
						.getDrawable(R.drawable.play_order_selector));
				// At the last index playback stops and the start icon is shown. Otherwise the
				// index advances, and the list scrolls only when the new row lies below the last
				// visible one.
				if (activity.currentIndex == activity.playlist.size() - 1) {
					activity.isPlaying = false;
					activity.stopPlayerService();
					activity.playButton.setImageResource(R.drawable.play_start_selector);
				} else {
					activity.currentIndex++;
					if (activity.currentIndex > activity.listView
							.getLastVisiblePosition())
						activity.listView.setSelection(activity.currentIndex);
					activity.updatePlayerUi(false);
					activity.playCurrentTrack();
				}
				break;
			// 列表循环
			case 3:
				activity.modeButton.setImageDrawable(activity.resources
						.getDrawable(R.drawable.play_loop_selector));
				// Wraps to 0 after the last entry: with 5 items, index 4 becomes 0 and the list
				// jumps to the top.
				if (activity.currentIndex == activity.playlist.size() - 1) {
					activity.currentIndex = 0;
					activity.listView.setSelection(activity.currentIndex);
				} else {
					activity.currentIndex++;
				}
				if (activity.currentIndex > activity.listView
						.getLastVisiblePosition())
					activity.listView.setSelection(activity.currentIndex);
				activity.updatePlayerUi(false);
				activity.playCurrentTrack();
				break;
			// 随机播放
			case 4:
				activity.modeButton.setImageDrawable(activity.resources
						.getDrawable(R.drawable.play_random_selector));
				// Math.random() is below 1, so for a size of 5 the result is 0 to 4. The list
				// scrolls only when that row is outside the visible range.
				int newIndex = (int) (Math.random() * activity.playlist.size());
				if (newIndex > activity.playlist.size()) {
					newIndex--;
					if (newIndex < 0)
						newIndex = 0;
				}
				activity.currentIndex = newIndex;
				int first = activity.listView.getFirstVisiblePosition();
				int last = activity.listView.getLastVisiblePosition();
				if (activity.currentIndex < first || activity.currentIndex > last)
					activity.listView.setSelection(activity.currentIndex);
				activity.updatePlayerUi(false);
				activity.playCurrentTrack();
				break;
			}
		}
	}
}
