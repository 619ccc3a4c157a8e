/*
 * Ends a 3-second step 3 recording: hides the progress bar, stops the recorder, reads lyFile and
 * grades it with the native volume check.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;

import java.io.RandomAccessFile;

class RecordFinishRunnable implements Runnable {

	final RecordCompletionListener listener;

	RecordFinishRunnable(RecordCompletionListener owner) {
		listener = owner;
	}

	@Override
	public void run() {
		if (3 != listener.activity.currentStep)
			return;
		try {
			listener.activity.progressBar.setProgress(100);
			((View) listener.activity.progressBar.getTag()).setVisibility(View.INVISIBLE);
			listener.activity.progressBar.setVisibility(View.INVISIBLE);
			listener.activity.recorder.stop();
			listener.activity.recorder = null;
			RandomAccessFile rf = new RandomAccessFile(listener.activity.lyFile, "r");
			byte[] bs = new byte[(int) rf.length()];
			rf.read(bs);
			rf.close();
			int i = NativeMethodUtils.MusicCheckRecordVolume(bs, bs.length);
			// A result of 2 or more keeps lyFile, so the next completion in
			// RecordCompletionListener plays the model and then the take; 1 and 0 delete it and
			// reset vly's tag to 0, so the round restarts after the warning clip.
			if (i >= 2) {
				listener.activity.playVoice(listener.activity.voiceData);
				listener.activity.voicePlayer.start();
			} else if (1 == i) {
				listener.activity.lyFile.delete();
				listener.activity.findViewById(R.id.vly).setTag(0);
				listener.activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(listener.activity.handle, "跟读对比-声音小", ""));
				listener.activity.voicePlayer.start();
			} else if (0 == i) {
				listener.activity.lyFile.delete();
				listener.activity.findViewById(R.id.vly).setTag(0);
				listener.activity.playVoice(NativeMethodUtils.MiaoHongGetVoiceData(listener.activity.handle, "跟读对比-无声音", ""));
				listener.activity.voicePlayer.start();
			}
		} catch (Exception e) {
		}
		// Reached on every run past the step check, even when an exception cut the steps above
		// short.
		listener.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
	}

}
