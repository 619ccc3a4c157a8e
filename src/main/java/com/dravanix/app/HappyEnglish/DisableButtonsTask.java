/*
 * Posted by FrameDrawLoopTask in follow mode before its drawing loop starts; on step 4 it disables
 * buttons 4002 and 4003.
 */
package com.dravanix.app.HappyEnglish;

class DisableButtonsTask implements Runnable {
    final FrameDrawLoopTask owner;
    DisableButtonsTask(FrameDrawLoopTask task) {
        owner = task;
    }
    @Override
    public void run() {
        if (4 == owner.owner.currentStep) {
            owner.owner.findViewById(4002).setEnabled(false);
            owner.owner.findViewById(4003).setEnabled(false);
        }
    }
}
