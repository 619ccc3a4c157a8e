package com.dravanix.app.update;

import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;

final class UpdateCheckListener implements com.baidu.autoupdatesdk.d {
	final AppVersionManager owner;

	UpdateCheckListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void a(AppUpdateInfo info, com.baidu.autoupdatesdk.b forInstall) {
		// A non-empty string in forInstall takes priority and the dialog is skipped. Otherwise the
		// dialog opens only when info is non-null.
		if (forInstall != null && !TextUtils.isEmpty(forInstall.a())) {
			com.baidu.autoupdatesdk.c.a(owner.context,forInstall.a());
		} else {
			if (info != null) {
				owner.showUpdateDialog(info);
			}
		}
	}
};
