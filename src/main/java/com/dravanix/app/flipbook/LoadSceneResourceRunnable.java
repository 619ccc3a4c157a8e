package com.dravanix.app.flipbook;

import com.dravanix.common.utils.NativeMethodUtils;

class LoadSceneResourceRunnable implements Runnable {
    final PoetryActivity activity;


    LoadSceneResourceRunnable(PoetryActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the activity's sceneData to the native loader.
     */
    @Override
    public void run() {
        NativeMethodUtils.SceneLoadResource(activity.sceneData);
    }


}
