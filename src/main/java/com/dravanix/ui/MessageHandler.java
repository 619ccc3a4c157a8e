/*
 * Holds its context through a weak reference and drops each message when that context is an
 * activity that is finishing. Otherwise it hands the message to the base Handler.
 */
package com.dravanix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {
	WeakReference<Context> mReference;

	public MessageHandler(Context context) {
		mReference = new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(Message msg) {
		if (mReference.get() instanceof Activity) {
			// Ignore messages once the activity is finishing
			if (((Activity) mReference.get()).isFinishing()) {
				return;
			}
		}
		if (mReference != null) {
			super.handleMessage(msg);
		}
	}
}
