/*
 * Runnable that, when the activity's handler exists, sends it message 1 and finishes the activity.
 * With no handler it does nothing.
 */
package com.dravanix.app;

import android.os.Message;

class StartupFinishRunnable implements Runnable {
    final StartupActivity activity;

    StartupFinishRunnable(StartupActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.handler != null) {
            Message msg = activity.handler.obtainMessage();
            msg.what = 1;
            // sendToTarget only queues the message, so the handler processes it after finish has
            // been called below.
            msg.sendToTarget();
            activity.finish();
        }
    }
}
