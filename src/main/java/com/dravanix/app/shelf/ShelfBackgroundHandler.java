/*
 * Applies the activity's subbgAlpha to the subbg view on every message and hides the view once
 * subbgVisible is false; the message content is ignored, so senders set both fields before
 * sending.
 */
package com.dravanix.app.shelf;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dravanix.R;

class ShelfBackgroundHandler extends Handler {
	final SimpleShelfActivity activity;
	
	ShelfBackgroundHandler(SimpleShelfActivity activity) {
		this.activity = activity;
	}
	
    /**
     * setAlpha(float) needs API level 11; the annotation only silences lint's check for it.
     */
    @SuppressLint({ "NewApi" })
	@Override
	public void handleMessage(Message msg) {
    	activity.shelfRoot.findViewById(R.id.subbg).setAlpha(activity.subbgAlpha);
    	activity.shelfRoot.findViewById(R.id.subbg).invalidate();
    	if(!activity.subbgVisible) {
    		activity.shelfRoot.findViewById(R.id.subbg).setVisibility(View.GONE);
    	}
	}
}
