/*
 * Returns the vMulu view to its normal state: unpressed, enabled, and with a state drawable built
 * from the "mulu" and "mulu-bit" bitmaps.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.StateDrawableFactory;

class MuluResetRunnable implements Runnable {

	final TheGJYB activity;

	MuluResetRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		View view = activity.findViewById(R.id.vMulu);
		view.setPressed(false);
		view.setEnabled(true);
		view.setBackground(StateDrawableFactory.createStateDrawable(view.getContext(),
				activity.loadBitmap("mulu", ""), activity.loadBitmap("mulu-bit", "")));
	}
}
