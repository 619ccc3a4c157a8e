/*
 * Scrolls a set of views leftward together by posting a MarqueeTask on the first view added. start
 * posts the task and stop removes it, while the running flag tells the task whether to repost
 * itself. addView sets each view's starting offset and makes it visible.
 */
package com.dravanix.ui;

import android.view.View;

import java.util.ArrayList;

public class MarqueeAnimator {
	public boolean running = false;
	ArrayList<View> views = new ArrayList<View>();

	public MarqueeAnimator addView(View view, int translationX) {
		view.setTranslationX(translationX);
		view.setVisibility(View.VISIBLE);
		views.add(view);
		return this;
	}

	public MarqueeAnimator(View view, int translationX) {
		addView(view, translationX);
	}

	public void start() {
		if (views.size() > 0) {
			running = true;
			views.get(0).post(scrollRunnable);
		}
	}

	private Runnable scrollRunnable = new MarqueeTask(this);

	public void stop() {
		running = false;
		if (views.size() > 0) {
			views.get(0).removeCallbacks(scrollRunnable);
		}
	}

	public MarqueeAnimator clear() {
		stop();
		views.clear();
		return this;
	}
}
