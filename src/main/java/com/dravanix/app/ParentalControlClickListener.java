/*
 * Handles the parental control button. It reads the stored "pw" value and either asks for that
 * password first or, when none is set, sends the parental control broadcast directly. In both
 * cases the popup is closed.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.R;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;

class ParentalControlClickListener implements View.OnClickListener {
	final StudyActivity activity;
	private final PopupWindow window;

	ParentalControlClickListener(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		String pw = DbUtils.queryValue(activity.context,StudyProvider.userInfoUri, StudyProvider.userInfoColumns, "pw");

		// A missing value is treated as an empty string, so the equals check below cannot hit
		// null.
		if (pw == null) {
			pw = "";
		}

		// A non-empty password opens the input dialog, whose own handler checks it before
		// broadcasting.
		boolean flag = !pw.equals("");
		if (flag) {
			activity.showInputPwdDialog(R.layout.input_pwd_dialog);
			window.dismiss();
		} else {
			BroadcastUtils.send(activity.context, "android.intent.action.DRAVANIX.PARENTALCONTROL", false, 1);
			window.dismiss();
		}
	}
}
