/*
 * Sends a message to the activity's loadHandler carrying LoadComplete = 1 in its data bundle,
 * which makes LoadResultHandler rebuild every shelf page.
 */
package com.dravanix.app;

import android.os.Bundle;
import android.os.Message;

class LoadCompleteTask implements Runnable {
    final StudyActivity activity;

    LoadCompleteTask(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("LoadComplete", 1);
        Message message = this.activity.loadHandler.obtainMessage();
        message.setData(bundle);
        message.sendToTarget();
    }
}
