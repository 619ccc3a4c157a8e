/*
 * Reacts to an animation on the TheGJYB activity: its start plays a sound effect, and its end in
 * step 1 plays the stored voice and clears view 4001's background.
 */
package com.dravanix.app.HappyEnglish;

import android.view.animation.Animation;

import com.dravanix.common.utils.NativeMethodUtils;

class AnimationCallback implements Animation.AnimationListener {

	final TheGJYB activity;

	AnimationCallback(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (1 == activity.currentStep) {
			activity.playVoice(activity.voiceData);
			activity.findViewById(4001).setBackground(null);
			System.gc();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Without a sound pool the effect is loaded through playSoundData, and the next line
		// relies on that call having created soundPool.
		if (activity.soundPool == null) {
			activity.playSoundData(NativeMethodUtils.MiaoHongGetVoiceData(activity.handle, "嗖一声音效", ""), 0);
			activity.soundPool.setOnLoadCompleteListener(null);
		} else
			activity.adjustVolume(1, 0.5f);
	}
}
