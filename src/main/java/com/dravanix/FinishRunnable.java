/*
 * Runnable that finishes the given activity; ItemListActivity posts it after a back press.
 */
package com.dravanix;

class FinishRunnable implements Runnable {

	final BaseActivity activity;

	FinishRunnable(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}

}
