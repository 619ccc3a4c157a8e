package com.dravanix.app.update;

final class DownloadProgressListener implements com.baidu.autoupdatesdk.e {
	final AppVersionManager owner;

	DownloadProgressListener(AppVersionManager appVersionManager) {
		owner = appVersionManager;
	}

	@Override
	public void a() {
	}

	@Override
	public void a(String apkPath) {
		// The popup is closed; apkPath is passed on unless the download was cancelled.
		owner.updateWindow.dismiss();
		if(!owner.downloadCancelled){
			com.baidu.autoupdatesdk.c.a(owner.context,apkPath);
		}
	}

	@Override
	public void a(int percent, long received, long fileSize) {
		// percent is used directly as progress. received and fileSize are ignored.
		owner.downloadBar.setProgress(percent);
	}

	@Override
	public void a(Throwable error, String message) {
		owner.updateWindow.dismiss();
	}

	@Override
	public void b() {
		
	}
};
