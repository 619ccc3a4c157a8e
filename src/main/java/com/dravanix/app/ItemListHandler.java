/*
 * Handler that dismisses the activity's loading dialog on message 0 and shows it on message 1,
 * also setting messageSent. Other message codes are ignored.
 */
package com.dravanix.app;

import android.os.Handler;
import android.os.Message;

class ItemListHandler extends Handler {
    final ItemListActivity activity;

    ItemListHandler(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.loadingDialog.dismiss();
        } else if (msg.what == 1) {
            activity.loadingDialog.show();
            activity.messageSent = true;
        }
    }
}
