package com.dravanix.app.HappyEnglish;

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
        owner.owner.findViewById(8888).setEnabled(owner.owner.playCount <= owner.owner.biHuaNum);
    }
}
