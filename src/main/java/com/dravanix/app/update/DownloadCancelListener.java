package com.dravanix.app.update;

import android.view.View;

/**
 * Only dismisses owner.updateWindow. This handler makes no other call.
 */
final class DownloadCancelListener implements android.view.View.OnClickListener {
	final AppVersionManager owner;

	DownloadCancelListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void onClick(View v) {
		owner.updateWindow.dismiss();
	}
};
