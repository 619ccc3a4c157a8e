/*
 * Handles messages for the study screen according to message.what. Code 1 runs a version check.
 * Code 2 passes message.obj as a string, together with a subject line and the activity's password,
 * to a PasswordRecoveryDialog built from the server, port, account and password held by
 * MyApplication. Code 3 removes timeGoView from the activity's window manager, and any other code
 * is ignored.
 */
package com.dravanix.app;

import android.os.Handler;
import android.os.Message;

import com.dravanix.MyApplication;
import com.dravanix.PasswordRecoveryDialog;
import com.dravanix.app.update.AppVersionManager;

import java.lang.ref.WeakReference;

class ActivityMessageHandler extends Handler {
    /**
     * Weak reference, so a message still waiting in the queue does not keep a finished activity
     * from being collected.
     */
    WeakReference<StudyActivity> activityRef;

    ActivityMessageHandler(StudyActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        StudyActivity activity = activityRef.get();
        switch (message.what) {
            case 1:
                AppVersionManager appVersionManager = new AppVersionManager(activity);
                appVersionManager.checkUpdate();
                return;
            case 2:
                new PasswordRecoveryDialog(MyApplication.getInstance().getEServerUrl(), MyApplication.getInstance().getEServerPort(),
                        MyApplication.getInstance().getEmail(), MyApplication.getInstance().getEPassword()).
                        retrievePassword((String) message.obj, "示例应用密码找回", activity.getPassword());
                return;
            case 3:
                activity.windowManager.removeView(activity.timeGoView);
                return;
            default:
                return;
        }
    }
}
