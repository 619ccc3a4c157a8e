package com.dravanix.app.HappyEnglish;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * Drives the recording cycle of step 3 from media-player completions, using the vly view's tag as
 * the state: 0 plays the model voice, 1 plays a start cue, 2 records for 3 seconds, and a kept
 * recording is played back under tag 3, after which the round counter on vNextStep's tag starts
 * another round or ends the step.
 */
class RecordCompletionListener implements MediaPlayer.OnCompletionListener {

	final TheGJYB activity;

	RecordCompletionListener(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (3 != activity.currentStep || activity.isPaused || activity.isFinishing())
			return;

		activity.voicePlayer.pause();
		// Tag 0 starts a round; tag 1 is set before the model voice plays, so the next completion
		// reaches the start-cue branch.
		if ((Integer) activity.findViewById(R.id.vly).getTag() == 0) {
			activity.findViewById(R.id.vly).setTag(1);
			activity.playVoice(activity.voiceData);
			activity.voicePlayer.start();
		} else {
			// lyFile exists only when the recording passed RecordFinishRunnable's volume check,
			// which deletes quiet takes.
			if (activity.lyFile.exists()) {
				if (3 == (Integer) activity.findViewById(R.id.vly).getTag()) {
					activity.lyFile.delete();
					// vNextStep's tag counts rounds down: tag 3 shows 2/3 and becomes 2, tag 2
					// shows 3/3 and becomes 1, and a round ending at tag 1 exits the step.
					int i = (Integer) activity.findViewById(R.id.vNextStep).getTag();
					if (1 == i) {
						activity.mediaPlayer.setOnCompletionListener(null);
						activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
						activity.exitStep();
						activity.findViewById(R.id.vly).setTag(-1);
					} else {
						((TextView) activity.stepLayout.getChildAt(3)).setText(String.format("跟读进度：%d/3", 5 - i));

						activity.findViewById(R.id.vNextStep).setTag(--i);
						activity.findViewById(R.id.vly).setTag(0);
						activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(activity.handle, "进入导语-跟读对比", ""));
						activity.voicePlayer.start();
					}
				} else {
					activity.findViewById(R.id.vly).setTag(3);
					activity.playVoiceFile(activity.lyFile.getAbsolutePath());
					activity.voicePlayer.start();
				}
			} else if (1 == (Integer) activity.findViewById(R.id.vly).getTag()) {
				// Tag 1 means the model voice just ended: vNextStep is hidden while recording and
				// the start cue plays under tag 2.
				activity.findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.vly).setTag(2);
				activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(activity.handle, "录音开始音效", ""));
				View v = activity.findViewById(R.id.vxxdh);
				if (v.getTag() != null)
					v.setBackground((Drawable) v.getTag());
			} else {
				// Any other tag, normally 2 after the start cue, records into lyFile;
				// RecordProgressRunnable drains the bar from 99 while RecordFinishRunnable stops
				// the recorder 3000 ms later.
				try {
					activity.recorder = ExAudioRecorder.getInstance(false);
					activity.recorder.setOutputFile(activity.lyFile.getAbsolutePath());
					activity.recorder.prepare();
					activity.recorder.start();
					activity.progressBar.setProgress(99);
					((View) activity.progressBar.getTag()).setVisibility(View.VISIBLE);
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.progressBar.post(new RecordProgressRunnable(this));
					activity.findViewById(R.id.vly).postDelayed(new RecordFinishRunnable(this), 3000);
				} catch (Exception e) {
					Log.e("xxxxxxxxx", "ly is error" + e);
					activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
				}
			}
		}
	}


}
