/*
 * Main-thread dispatcher for the startup screen. Message 1 cancels the pending delayed task, opens
 * the setup or study screen depending on isFirstRun, fills the progress bar and finishes. Message
 * 2 starts loading, message 3 finishes the activity and exits the process, and message 4 runs a
 * version check. Other codes are ignored.
 */
package com.dravanix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler {
    final StartupActivity activity;

    StartupHandler(StartupActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                // Removing delayedTask from this handler's queue keeps it from running after the
                // next screen has been started.
                removeCallbacks(activity.delayedTask);
                Intent intent;
                // The setup screen opens when isFirstRun returns false and the study screen when
                // it returns true. Both use request code 1.
                if (!activity.isFirstRun()) {
                    intent = new Intent(
                            "android.intent.action.DRAVANIX.SETUP");
                    activity.startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(
                            "android.intent.action.DRAVANIX.STUDY");
                    activity.startActivityForResult(intent, 1);
                }

                if (activity.progressBar != null) {
                    activity.progressBar.setProgress(activity.progressBar.getMax());
                }
                activity.finish();
                break;
            case 2: activity.startLoading();
                break;
            case 3: activity.finish();
                // System.exit ends the whole process right after finish, so later lifecycle
                // callbacks of the activity may not run.
                System.exit(0);
                break;
            case 4: activity.checkVersion();
                break;
            default:
                break;
        }
    }
}
