/*
 * Posted by FrameDrawLoopTask when its loop ends on step 4, re-enabling buttons 4001, 4002 and
 * 4003 on the UI thread.
 */
package com.dravanix.app.HappyEnglish;

class EnableButtonsTask implements Runnable {
    final FrameDrawLoopTask owner;
    EnableButtonsTask(FrameDrawLoopTask task) {
        owner = task;
    }
    @Override
    public void run() {
        owner.owner.findViewById(4001).setEnabled(true);
        owner.owner.findViewById(4002).setEnabled(true);
        owner.owner.findViewById(4003).setEnabled(true);
    }
}
