/*
 * In step 4, renders the first word line natively into drawData, makes view 4000 active, stops any
 * playing audio and starts the drawing thread.
 */
package com.dravanix.app.HappyEnglish;

import com.dravanix.common.utils.NativeMethodUtils;

class LoadBitmapRunnable implements Runnable {

	final TheGJYB activity;

	LoadBitmapRunnable(TheGJYB owner) {
		activity = owner;
	}

	@Override
	public void run() {
		if (4 != activity.currentStep)
			return;

		// The rendered text is the first word line from index textOffset + 2 on, and drawData is
		// the buffer ScoreLoaderThread sized for it.
		NativeMethodUtils.MiaoHongGetBmpDrawingChi(activity.handle, 24, 
				activity.wordLines[0].substring(activity.textOffset + 2),
				activity.drawSize, activity.fillColor, activity.strokeColor, 
				activity.outlineColor, activity.drawData, 100, 0);

		activity.activeView = activity.findViewById(4000);
		if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
			try {
				activity.mediaPlayer.stop();
			} catch (Exception e) {
			}
		}
		activity.cachedDrawable = null;

		activity.isDrawing = true;
		// Only the first run starts the thread; later runs just set isDrawing again.
		if (activity.drawThread == null) {
			activity.drawThread = new Thread(activity.drawRunnable);
			activity.drawThread.start();
		}
	}

}
