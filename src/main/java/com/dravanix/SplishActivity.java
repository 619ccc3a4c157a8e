/*
 * Sends the startup broadcast and finishes at once, without setting a content view.
 */
package com.dravanix;

import android.app.Activity;
import android.os.Bundle;

import com.dravanix.common.utils.BroadcastUtils;

public class SplishActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadcastUtils.sendBroadcast(this, "android.intent.action.DRAVANIX.STARTUP", true);
		finish();
	}
	
}
