/*
 * Wraps one Toast that shows a view supplied by the caller, centred on screen, for the short
 * duration. Call setContentView before show; cancel hides that same toast instance.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class CustomToast {
	private Context context;
	private Toast toast;
	private View contentView;

	public CustomToast(Context context) {
		this.context = context;
		toast = new Toast(this.context);
	}

	public void show() {
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setContentView(View v) {
		this.contentView = v;
	}

	public void cancel() {
		toast.cancel();
	}

}
