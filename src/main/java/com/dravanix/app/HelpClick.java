package com.dravanix.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.MyApplication;

/**
 * The help button of the "more" popup: closes the popup and opens the app's home page (setting
 * homepage) in a viewer, as the HOME key does.
 */
class HelpClick implements View.OnClickListener {
	final StudyActivity activity;
	private final PopupWindow window;

	HelpClick(StudyActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.getInstance().getHomePage())));
	}
}
