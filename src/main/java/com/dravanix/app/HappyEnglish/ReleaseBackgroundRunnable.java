/*
 * In steps 0 and 4, puts cachedDrawable back as activeView's background when that view is enabled
 * and visible, then clears cachedDrawable.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

class ReleaseBackgroundRunnable implements Runnable {

	final TheGJYB activity;

	ReleaseBackgroundRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (activity.currentStep != 0 && 4 != activity.currentStep)
			return;
		if (activity.activeView == null)
			return;
		if (activity.activeView.isEnabled() && activity.activeView.getVisibility() == View.VISIBLE) {
			// TheGJYB.free runs on the view only when its current background is not the word's
			// highlightBackground and a cached drawable will replace it.
			if (activity.pageItems.get(activity.wordIndex).highlightBackground != activity.activeView
					.getBackground() && activity.cachedDrawable != null)
				TheGJYB.free(activity.activeView);

			if (activity.cachedDrawable != null)
				activity.activeView.setBackground(activity.cachedDrawable);
		}
		activity.cachedDrawable = null;
	}
}
