/*
 * Wraps a non-cancelable AlertDialog that shows an animated GIF beside a text message, sized by
 * the ScreenUtils scale factors. The constructor builds the dialog and the GifImageView. show
 * inflates the layout, places and starts the animation, and sets the text. dismiss cancels the
 * dialog, so LoadingDialogCancelListener stops the animation and may finish the activity.
 */
package com.dravanix.ui.myControl;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.GifImageView;

/**
 * 类LoadingDialog.java
 * 
 */
public class LoadingDialog
{

	private AlertDialog	dialog;
	private int			messageResId;
	/**
	 * Any nonzero value makes a cancel finish the dialog's context, which must then be an
	 * Activity.
	 */
	public byte			finishOnCancel	= 0x00;

	GifImageView		animator;

	Context				context;

	public LoadingDialog(Context context, String gifPath)
	{
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		animator = new GifImageView(context, gifPath);

		screenScale = ScreenUtils.getInstance(context);

		dialog.setOnCancelListener(new LoadingDialogCancelListener(this));
	}

	private ScreenUtils	screenScale;

	/**
	 * Sizes other than FILL_PARENT and WRAP_CONTENT are scaled, and both margins are always
	 * scaled; with a widthScale of 1.5, a width of 100 becomes 150.
	 */
	public RelativeLayout.LayoutParams createLayoutParams(int width, int height, int marginLeft, int marginTop)
	{
		if (width != RelativeLayout.LayoutParams.FILL_PARENT)
		{
			if (width != RelativeLayout.LayoutParams.WRAP_CONTENT)
				width = (int)(width * ScreenUtils.widthScale);
		}
		if (height != RelativeLayout.LayoutParams.FILL_PARENT)
		{
			if (height != RelativeLayout.LayoutParams.WRAP_CONTENT)
				height = (int)(height * ScreenUtils.heightScale);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = (int)(marginLeft * ScreenUtils.widthScale);
		params.topMargin = (int)(marginTop * ScreenUtils.heightScale);
		return params;
	}

	public void setMessageResId(int messageResId)
	{
		this.messageResId = messageResId;
	}

	public void setCancelable(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
	}

	public boolean isShowing()
	{
		return dialog.isShowing();
	}

	public void show()
	{
		// The size and content are set after show() so that the AlertDialog's own content setup,
		// done when it first shows, does not replace them.
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout((int)(465 * ScreenUtils.widthScale), (int)(278 * ScreenUtils.heightScale));
		window.setContentView(R.layout.mydialog);

		// 初始化动画对象
		ImageView animation = (ImageView)window.findViewById(R.id.loadingAnimation);
		RelativeLayout.LayoutParams params = createLayoutParams(100, 100, 60, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		animation.setLayoutParams(params);
		animator.setTargetView(animation);
		animator.start();

		// 初始化对话框文字
		TextView loadingText = (TextView)window.findViewById(R.id.loadingText);
		// messageResId must name a string resource before show() is called.
		loadingText.setText(messageResId);
		params = createLayoutParams(250, RelativeLayout.LayoutParams.WRAP_CONTENT, 10, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.loadingAnimation);
		loadingText.setLayoutParams(params);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * ScreenUtils.textScale);
	}

	public void dismiss()
	{
		// cancel is used instead of dismiss so that the cancel listener runs and releases the
		// animation.
		if (dialog.isShowing())
			dialog.cancel();
	}
}
