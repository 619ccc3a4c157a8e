/*
 * Posted after StepCallback.onCornerDrag disables the page widget. It re-posts itself on
 * pageWidget until the entry at wordIndex is non-null, then registers the screen receiver and
 * re-enables the widget.
 */
package com.dravanix.app.HappyEnglish;

/**
 * Waits for page data to be ready before processing
 */
class EntryReadyTask implements Runnable {
    final StepCallback owner;

    EntryReadyTask(StepCallback cb) {
        owner = cb;
    }

    @Override
    public void run() {
        if (owner.owner.pageItems.get(owner.owner.wordIndex) == null) {
            owner.owner.pageWidget.post(this);
        } else {
            owner.owner.registerScreenReceiver();
            owner.owner.pageWidget.setEnabled(true);
        }
    }
}
