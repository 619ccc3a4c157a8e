/*
 * Runnable that cancels the given CustomToast when it runs, so posting it with a delay bounds how
 * long that toast stays on screen.
 */
package com.dravanix.app;

import com.dravanix.ui.myControl.CustomToast;

class ControlRefreshTask implements Runnable {
    final StudyActivity activity;
    private final CustomToast control;

    ControlRefreshTask(StudyActivity activity, CustomToast myToastControl) {
        this.activity = activity;
        this.control = myToastControl;
    }

    @Override
    public void run() {
        this.control.cancel();
    }
}
