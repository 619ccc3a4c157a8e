/*
 * Takes the trimmed input text and, if SizeUtils.isValid accepts it, sends it to the activity's
 * mainHandler as message 2 and closes the popup. Rejected text leaves the popup open.
 */
package com.dravanix.app;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravanix.common.utils.SizeUtils;

class SubmitTextListener implements View.OnClickListener {
	final StudyActivity activity;
	private final EditText input;
	private final PopupWindow window;

	SubmitTextListener(StudyActivity activity, EditText input,
			PopupWindow window) {
		this.activity = activity;
		this.input = input;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		String code = this.input.getText().toString().trim();

		if (SizeUtils.isValid(code)) {
			// obtainMessage binds the message to mainHandler, so sendToTarget delivers the code
			// there with the text in obj.
			Message msg = activity.mainHandler.obtainMessage();
			msg.what = 2;
			msg.obj = code;
			msg.sendToTarget();

			window.dismiss();
		}
	}
}
