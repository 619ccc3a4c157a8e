/*
 * Handles the update dialog's OK tap. It hides OK and cancel and shows the cancel-download button,
 * so OK cannot be tapped twice. It then passes the update info captured at construction, with a
 * DownloadProgressListener, to the update library. That listener's callbacks set the shared
 * owner's downloadBar progress and close its updateWindow.
 */
package com.dravanix.app.update;

import android.view.View;
import android.widget.Button;

import com.baidu.autoupdatesdk.AppUpdateInfo;

final class DownloadClickListener implements android.view.View.OnClickListener {
	final AppVersionManager owner;
	private final Button okButton;
	private final Button cancelButton;
	private final Button cancelDownButton;
	private final AppUpdateInfo mAppUpdateInfo;

	DownloadClickListener(AppVersionManager appVersionManager, Button okButton,
			Button cancelButton, Button cancelDownButton,
			AppUpdateInfo updateInfo) {
		owner = appVersionManager;
		this. okButton=okButton;
		this.cancelButton=cancelButton;
		this.cancelDownButton=cancelDownButton;
		this.mAppUpdateInfo=updateInfo;
	}

	@Override
	public void onClick(View v) {
		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		cancelDownButton.setVisibility(View.VISIBLE);
		com.baidu.autoupdatesdk.c.a(owner.context, mAppUpdateInfo, new DownloadProgressListener(owner));
	}
};
