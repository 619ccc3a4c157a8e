package com.dravanix.app.update;

import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;

final class UpdateCheckListener implements com.baidu.autoupdatesdk.d {
	final AppVersionManager owner;

	UpdateCheckListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void a(AppUpdateInfo arg0, com.baidu.autoupdatesdk.b arg1) {
		// A non-empty string in arg1 takes priority and the dialog is skipped. Otherwise the
		// dialog opens only when arg0 is non-null.
		if (arg1 != null && !TextUtils.isEmpty(arg1.a())) {
			com.baidu.autoupdatesdk.c.a(owner.context,arg1.a());
		} else {
			if (arg0 != null) {
				owner.showUpdateDialog(arg0);
			}
		}
	}
};
