package com.dravanix.app.HappyEnglish;

import android.view.View;

/**
 * Canvas stays enabled while playCount has not passed biHuaNum.
 */
class EnableCanvasTask implements Runnable {
    final FrameDrawLoopTask owner;
    EnableCanvasTask(FrameDrawLoopTask task) {
        owner = task;
    }
    @Override
    public void run() {
        View canvas = owner.owner.findViewById(8888);
        canvas.setEnabled(owner.owner.playCount <= owner.owner.biHuaNum);
        // The demonstration hides the canvas; tracing the stroke shown needs it back.
        canvas.setVisibility(View.VISIBLE);
    }
}
