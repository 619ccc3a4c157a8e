/*
 * Adds the on-screen controls once. When isActive is set, it adds the return, menu, previous and
 * next buttons, clears isActive so that later runs do nothing, and then adds the hotspot view.
 */
package com.dravanix.app.flipbook;

class InitStepsRunnable implements Runnable {
    final PoetryActivity activity;


    InitStepsRunnable(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isActive) {
            activity.addReturnButton();
            activity.addMenuButton();
            activity.addPrePageButton();
            activity.addNextPageButton();
            activity.isActive = false;
            activity.addHotspotView();
        }
    }
}
