/*
 * Runs when a LoadingDialog is canceled. It pauses and releases the GIF animator, then finishes
 * the dialog's context as an Activity if finishOnCancel is nonzero.
 */
package com.dravanix.ui.myControl;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 类LoadingDialogCancelListener.java
 * 
 */
class LoadingDialogCancelListener implements DialogInterface.OnCancelListener
{
	final LoadingDialog	dialog;

	LoadingDialogCancelListener(LoadingDialog loadingDialog)
	{
		this.dialog = loadingDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.dialog.animator.pause();
		this.dialog.animator.release();
		if (this.dialog.finishOnCancel != 0x00)
			((Activity)this.dialog.context).finish();
	}
}
