/*
 * Drives the shelf back button. A press plays the return click, shows the pressed image and pauses
 * background music. A release restores the normal image and finishes the activity 200 ms later
 * through BackButtonFinishRunnable.
 */
package com.dravanix.app.shelf;

import android.view.MotionEvent;
import android.view.View;

import com.dravanix.BackgroundMusic;
import com.dravanix.R;

class BackButtonTouchListener implements View.OnTouchListener {
	final SimpleShelfActivity activity;
	
	BackButtonTouchListener(SimpleShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.playSound(R.raw.clickreturn, 0);
        	view.performClick();
        	view.setBackgroundResource(R.drawable.shelf_fanhui_press);
        	BackgroundMusic.getInstance(activity).pause();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundResource(R.drawable.shelf_fanhui);
			view.postDelayed(new BackButtonFinishRunnable(this), 200);
		}
		// Returning false lets the view's own touch handling run after this listener.
		return false;
	}
}
