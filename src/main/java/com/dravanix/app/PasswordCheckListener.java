/*
 * Checks the password typed into the input field against the stored "pw" value. When they match,
 * it sends the parental control broadcast and closes the popup.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;

class PasswordCheckListener implements View.OnClickListener {
	final StudyActivity activity;
	private final EditText passwordInput;
	private final PopupWindow window;

	PasswordCheckListener(StudyActivity activity, EditText passwordInput,
			PopupWindow window) {
		this.activity = activity;
		this.passwordInput = passwordInput;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		// The stored password is read again on each click, so a password saved since the dialog
		// opened is the one compared.
		String pw = DbUtils.queryValue(activity.context,StudyProvider.userInfoUri, StudyProvider.userInfoColumns, "pw");
		String input = this.passwordInput.getEditableText()
				.toString();
		// If no password is stored, pw is null and equals returns false. A wrong entry leaves the
		// popup open with no feedback, and the user can retry.
		if (input.equals(pw)) {
			BroadcastUtils.send(activity.context, "android.intent.action.DRAVANIX.PARENTALCONTROL", false, 1);
			window.dismiss();
		}
	}
}
