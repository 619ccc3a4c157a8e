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
	public void a(String arg0) {
		// The popup is closed before arg0 is passed on.
		owner.updateWindow.dismiss();
		com.baidu.autoupdatesdk.c.a(owner.context,arg0);
	}

	@Override
	public void a(int arg0, long arg1, long arg2) {
		// arg0 is used directly as progress. arg1 and arg2 are ignored.
		owner.downloadBar.setProgress(arg0);
	}

	@Override
	public void a(Throwable arg0, String arg1) {
		owner.updateWindow.dismiss();
	}

	@Override
	public void b() {
		
	}
};
