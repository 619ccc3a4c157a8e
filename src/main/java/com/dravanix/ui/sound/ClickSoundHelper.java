package com.dravanix.ui.sound;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Gives a view a click sound. The view keeps its own click and touch listeners: the sound is
 * played from the click event that every click sends, by touch or by key.
 */
public class ClickSoundHelper {

	public static void bindClickSound(View view, int rawResId, SoundPlayer player) {
		view.setSoundEffectsEnabled(false);
		view.setAccessibilityDelegate(new ClickSoundDelegate(rawResId, player));
	}

	static class ClickSoundDelegate extends View.AccessibilityDelegate {
		final int rawResId;
		final SoundPlayer player;

		ClickSoundDelegate(int rawResId, SoundPlayer player) {
			this.rawResId = rawResId;
			this.player = player;
		}

		@Override
		public void sendAccessibilityEvent(View host, int eventType) {
			if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
				player.playSound(rawResId, 0);
			}
			super.sendAccessibilityEvent(host, eventType);
		}
	}
}
