/*
 * Counts the recording progress bar down by 11 every 300 ms in step 3; once it is hidden or empty,
 * vNextStep is shown and focused.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;

class RecordProgressRunnable implements Runnable {

	final RecordCompletionListener listener;

	RecordProgressRunnable(RecordCompletionListener owner) {
		listener = owner;
	}

	@Override
	public void run() {
		if (3 != listener.activity.currentStep)
			return;
		if (!listener.activity.progressBar.isShown() || listener.activity.progressBar.getProgress() <= 0) {
			listener.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
			listener.activity.findViewById(R.id.vNextStep).requestFocus();
			return;
		}
		// From 99, nine ticks reach 0, and the tick at about 2.7 s then shows vNextStep, just
		// before RecordFinishRunnable's 3000 ms stop.
		listener.activity.progressBar.setProgress(listener.activity.progressBar.getProgress() - 11);
		listener.activity.progressBar.postDelayed(this, 300);
	}

}
