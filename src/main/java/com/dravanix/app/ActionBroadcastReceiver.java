/*
 * Turns an incoming broadcast into a message on the download activity's handler. The "action"
 * extra becomes the message code. When a "name" extra is present, its directory-stripped form
 * becomes obj and any "size" extra becomes arg1.
 */
package com.dravanix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dravanix.ui.ImageUtils;

class ActionBroadcastReceiver extends BroadcastReceiver {
    final DownloadActivity activity;

    ActionBroadcastReceiver(DownloadActivity downloadActivity) {
        this.activity = downloadActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = this.activity.handler.obtainMessage();
        msg.what = (Integer) intent.getExtras().get("action");
        String fileName = intent.getStringExtra("name");
        if (fileName != null) {
            Integer size = (Integer) intent.getExtras().get("size");
            // Without a size, arg1 keeps the 0 that obtainMessage starts with.
            if (size != null) {
                msg.arg1 = size;
            }
            msg.obj = ImageUtils.stripDirectory(fileName);
        }
        msg.sendToTarget();
    }
}
