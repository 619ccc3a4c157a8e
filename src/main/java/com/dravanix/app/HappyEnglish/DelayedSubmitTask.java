package com.dravanix.app.HappyEnglish;

/**
 * Disables and clicks the submit button after a short delay
 */
class DelayedSubmitTask implements Runnable {
    final HandwritingSubmitHandler owner;

    DelayedSubmitTask(HandwritingSubmitHandler handler) {
        owner = handler;
    }

    @Override
    public void run() {
        owner.owner.findViewById(4002).setEnabled(false);
        // callOnClick calls the listener directly, so the disabled state does not stop it.
        owner.owner.findViewById(4002).callOnClick();
    }
}
