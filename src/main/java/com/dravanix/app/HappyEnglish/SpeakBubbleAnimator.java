/*
 * Animates the vClick view as one self-reposting task whose state lives in the view's tag, its
 * scale and secondaryPlayer: it sets up and grows the view, plays a step-specific intro clip,
 * waits for playback to end, then shrinks, hides and releases everything.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.ui.GifImageView;

class SpeakBubbleAnimator implements Runnable {

	final TheGJYB activity;

	SpeakBubbleAnimator(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (activity.isFinishing())
			return;
		View view = activity.findViewById(R.id.vClick);
		// Pausing holds the sequence with 700 ms retries, except in step 5.
		if (activity.isPaused && 5 != activity.currentStep) {
			view.postDelayed(this, 700);
		} else if (activity.secondaryPlayer == null) {
			view.setEnabled(true);
			view.setTag(2);
			activity.layoutView(view, 490, 175, 300, 450, activity.handle);
			view.setVisibility(View.VISIBLE);
			view.setClickable(true);
			view.setOnClickListener(activity);
			view.setScaleX(0.1f);
			view.setScaleY(0.1f);
			activity.secondaryPlayer = new GifImageView(view.getContext(), NativeMethodUtils.MiaoHongGetImageData(activity.handle, "说话", ""));
			activity.secondaryPlayer.setTargetView(view);
			view.postDelayed(this, 50);
			activity.playSound(R.raw.fadein, 0);
		} else if (2 == (Integer) view.getTag()) {
			// Tag 2 grows the view by 0.1 every 50 ms up to about 1.2, holding 200 ms at full size
			// before the intro clip.
			if (view.getScaleY() < 1.2) {
				view.setScaleX(view.getScaleX() + 0.1f);
				view.setScaleY(view.getScaleY() + 0.1f);
				if (view.getScaleX() >= 1.2f)
					view.postDelayed(this, 200);
				else
					view.postDelayed(this, 50);
			} else {
				activity.secondaryPlayer.start();
				view.setTag(1);
				String string = "进入导语-整体认读";
				if (1 == activity.currentStep)
					string = "进入导语-复习回顾";
				else if (5 == activity.currentStep)
					string = "进入导语-趣味测验";
				activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(activity.handle, string, ""));
				view.postDelayed(this, 50);
			}
		} else if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
			view.postDelayed(this, 50);
		} else if (1 == (Integer) view.getTag()) {
			view.setEnabled(false);
			activity.secondaryPlayer.pause();
			activity.playSound(R.raw.fadeout, 0);
			view.setTag(0);
			view.postDelayed(this, 200);
		} else if (view.getScaleY() > 0.1) {
			view.setScaleX(view.getScaleX() - 0.1f);
			view.setScaleY(view.getScaleY() - 0.1f);
			if (view.getScaleX() <= 0.1f)
				view.postDelayed(this, 200);
			else
				view.postDelayed(this, 50);
		} else {
			// Teardown nulls secondaryPlayer and soundPool and hides the view, so a later run
			// starts again from the setup branch; step 0 also posts hintRunnable.
			activity.lock = activity.pageWidget;
			TheGJYB.phase = 0;
			activity.secondaryPlayer.release();
			activity.secondaryPlayer = null;
			view.setBackground(null);
			view.setVisibility(View.INVISIBLE);
			view.setScaleX(1);
			view.setScaleY(1);
			if (activity.currentStep == 0)
				activity.handler.post(activity.hintRunnable);
			if (activity.soundPool != null) {
				activity.soundPool.release();
				activity.soundPool = null;
			}
		}
	}
}
