/*
 * Turns a download broadcast into a message for the activity's handler: the "action" extra becomes
 * what, "size" becomes arg1, and "name" without its directory becomes obj.
 */
package com.dravanix.app.coverflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dravanix.ui.ImageUtils;

class CoverFlowReceiver extends BroadcastReceiver {
	final CoverFlowActivity activity;

	CoverFlowReceiver(CoverFlowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = activity.messageHandler.obtainMessage();
		// The "action" extra must be present, because unboxing a null Integer throws.
		msg.what = (Integer) (intent.getExtras().get("action"));
		String sFileName = intent.getStringExtra("name");
		if (sFileName != null) {
			Integer size = (Integer) (intent.getExtras().get("size"));
			if (size != null) {
				msg.arg1 = size;
			}
			msg.obj = ImageUtils.stripDirectory(sFileName);
		}
		msg.sendToTarget();
	}
}
