/*
 * Runnable that starts the startup activity's loading and writes time-log marks just before and
 * just after the startLoading call.
 */
package com.dravanix.app;

import com.dravanix.TimeLog;

class StartupInitRunnable implements Runnable {
    final StartupActivity activity;

    StartupInitRunnable(StartupActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        TimeLog.logTime("StartupActivity oncreate C");
        activity.startLoading();
        TimeLog.logTime("StartupActivity oncreate D");
    }
}
