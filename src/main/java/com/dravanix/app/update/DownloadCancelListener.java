package com.dravanix.app.update;

import android.view.View;

/**
 * Dismisses owner.updateWindow and marks the download cancelled, so its end installs nothing.
 */
final class DownloadCancelListener implements android.view.View.OnClickListener {
	final AppVersionManager owner;

	DownloadCancelListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void onClick(View v) {
		owner.downloadCancelled=true;
		owner.updateWindow.dismiss();
	}
};
