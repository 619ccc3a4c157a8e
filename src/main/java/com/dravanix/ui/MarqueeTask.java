/*
 * Runs one tick of the marquee: every 30 ms it moves each view 1 px left and wraps any view that
 * has fully left the screen to just past the right edge. While the first view's window is not
 * visible, it skips movement and checks again every 700 ms.
 */
package com.dravanix.ui;

import android.view.View;

import com.dravanix.common.utils.ScreenUtils;

class MarqueeTask implements Runnable {
	final MarqueeAnimator scroller;

	MarqueeTask(MarqueeAnimator scroller) {
		this.scroller = scroller;
	}

	@Override
	public void run() {
		int delay = 0;
		int count = scroller.views.size();
		if (count > 0) {
			if (scroller.views.get(0).getWindowVisibility() != View.VISIBLE) {
				delay = 700;
			} else {
				delay = 30;
				for (int i = 0; i < count; i++) {
					View view = scroller.views.get(i);
					// Example: with screenWidth 1080 and a view spanning 100 to 300, it wraps once
					// its translation drops below -300 and is set to 980, putting its left edge at
					// x=1080.
					if (view.getRight() + view.getTranslationX() < 0) {
						view.setTranslationX(ScreenUtils.screenWidth - view.getLeft());
					} else {
						view.setTranslationX(view.getTranslationX() - 1);
					}
				}
			}
			if (scroller.running) {
				// Removing before reposting leaves exactly one pending copy, even if start posted
				// the task again.
				scroller.views.get(0).removeCallbacks(this);
				scroller.views.get(0).postDelayed(this, delay);
			}
		}
	}
}
