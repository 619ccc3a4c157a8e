/*
 * When bypassCache is set, adds the return, menu, previous and next buttons and then the hotspot.
 * The flag is cleared before the hotspot is added, so a later run does nothing.
 */
package com.dravanix.app.flipbook;

class DeferredInitRunnable implements Runnable {
    final StoryActivity activity;

    DeferredInitRunnable(StoryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.bypassCache) {
            activity.addReturnButton();
            activity.addMenuButton();
            activity.addPrevButton();
            activity.addNextButton();
            activity.bypassCache = false;
            activity.addHotspot();
        }
    }
}
