/*
 * Posted 200 ms after the return button is released. It finishes the activity and passes 0, 0 to
 * overridePendingTransition so that no exit animation plays.
 */
package com.dravanix.app.flipbook;

class FinishActivityRunnable implements Runnable {
    final ReturnButtonTouchListener listener;


    FinishActivityRunnable(ReturnButtonTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.finish();
        listener.activity.overridePendingTransition(0, 0);
    }
}
