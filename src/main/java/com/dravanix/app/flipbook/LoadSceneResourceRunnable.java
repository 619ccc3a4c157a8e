package com.dravanix.app.flipbook;

import com.dravanix.common.utils.NativeMethodUtils;

class LoadSceneResourceRunnable implements Runnable {
    final PoetryActivity activity;


    LoadSceneResourceRunnable(PoetryActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the activity's scene handle to the native loader.
     */
    @Override
    public void run() {
        NativeMethodUtils.SceneLoadResource(activity.touchStartY);
    }


}
