/*
 * Calls the native SceneLoadResource with the activity's touchStartY, read when the runnable runs,
 * not when it is created.
 */
package com.dravanix.app.flipbook;

import com.dravanix.common.utils.NativeMethodUtils;

class LoadResourceRunnable implements Runnable {
    final StoryActivity activity;

    LoadResourceRunnable(StoryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        NativeMethodUtils.SceneLoadResource(activity.touchStartY);
    }
}
