/*
 * Re-enables the vMulu view when it runs, for use as a posted or delayed task.
 */
package com.dravanix.app.HappyEnglish;

import com.dravanix.R;

class MuluEnableRunnable implements Runnable {

	final TheGJYB activity;

	MuluEnableRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.findViewById(R.id.vMulu).setEnabled(true);
	}

}
