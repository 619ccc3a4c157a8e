/*
 * Runnable that calls updateDownloadedFiles on the application it was constructed with, on
 * whatever thread runs it.
 */
package com.dravanix;

class AppInitRunnable implements Runnable {
	final MyApplication application;

	AppInitRunnable(final MyApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		application.updateDownloadedFiles();
	}
}
