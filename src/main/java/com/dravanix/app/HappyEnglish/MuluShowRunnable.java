/*
 * Gives the vMulu view a state drawable built from the "guanbi" and "guanbi-bit" bitmaps and makes
 * it visible, the counterpart of MuluResetRunnable's "mulu" images.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.StateDrawableFactory;

class MuluShowRunnable implements Runnable {

	final TheGJYB activity;

	MuluShowRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		View view = activity.findViewById(R.id.vMulu);
		view.setBackground(StateDrawableFactory.createStateDrawable(view.getContext(),
				activity.loadBitmap("guanbi", ""), activity.loadBitmap("guanbi-bit", "")));
		view.setVisibility(View.VISIBLE);
	}
}
