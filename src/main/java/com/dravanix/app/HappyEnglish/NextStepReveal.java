/*
 * Waits for the activity's media player to stop by re-posting itself every 50 ms on vNextStep,
 * then shows vNextStep and calls toggleMenu(true); a null player counts as stopped.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;

class NextStepReveal implements Runnable {

	final PlayVoiceWaiter parent;

	NextStepReveal(PlayVoiceWaiter waiter) {
		parent = waiter;
	}

	@Override
	public void run() {
		if (parent.host.activity.mediaPlayer != null && parent.host.activity.mediaPlayer.isPlaying()) {
			parent.host.activity.findViewById(R.id.vNextStep).postDelayed(this, 50);
			return;
		}
		parent.host.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
		parent.host.activity.toggleMenu(true);
	}


}
