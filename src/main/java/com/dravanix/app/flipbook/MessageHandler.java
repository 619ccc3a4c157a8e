/*
 * Handles two message codes from the activity. Code 12 resets the flip view to row 0 and reapplies
 * its index through setCurrentIndexEX2, and code 13 runs postDelayedTask. Any other code is
 * ignored.
 */
package com.dravanix.app.flipbook;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final StoryActivity activity;


    MessageHandler(StoryActivity storyActivity) {
        activity = storyActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 12:
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCurrentIndexEX2(activity.flipView.getIndex());
                break;
            case 13:
                activity.postDelayedTask();
                break;
            default:
                break;

        }

    }


}
