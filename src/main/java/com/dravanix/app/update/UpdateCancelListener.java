/*
 * Click listener for the cancel button: closes owner.updateWindow and leaves downloadCancelled
 * unchanged.
 */
package com.dravanix.app.update;

import android.view.View;

final class UpdateCancelListener implements android.view.View.OnClickListener {
	final AppVersionManager owner;

	UpdateCancelListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void onClick(View v) {
		owner.updateWindow.dismiss();
		
	}
};
