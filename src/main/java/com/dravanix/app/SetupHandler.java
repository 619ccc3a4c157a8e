/*
 * Handler for the setup screen that makes the activity's enter button visible when it receives
 * message 1. Every other message code is ignored.
 */
package com.dravanix.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SetupHandler extends Handler {
    final SetupActivity activity;

    SetupHandler(SetupActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    	switch(msg.what) {
    	case 1: activity.enterButton.setVisibility(View.VISIBLE);
    		break;
    	default:
    		break;
    	}
    }
}
