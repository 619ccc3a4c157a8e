/*
 * Draws an on/off switch from three bitmaps scaled by the ScreenUtils scale (on track, off track
 * and thumb), plus a label. onTouch stores the finger's x in thumbX while dragging. On up or
 * cancel it snaps to on or off by which half of the track that x lies in, calling the listener
 * only when the state changes. onDraw picks the track, thumb position and label from thumbX,
 * isDragging and isOn, and rewrites isChecked as it goes. The vertical offsets thumbTop and
 * thumbInset are set only in setLayoutParams, so they stay 0 until layout params are passed
 * through this view.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;

/**
 * 类似IPhone中的开关控件
 */
public class SlipButton extends View implements View.OnTouchListener {
	private Context context;
	private float density = 0;
	private Bitmap thumbBitmap;
	private Bitmap offBitmap;
	private Bitmap onBitmap;
	private ScreenUtils displayUtils = null;
	/**
	 * Scaled track width in pixels; half of it is the on/off threshold in onTouch and onDraw.
	 */
	int trackBitmapWidth = 0;
	int thumbBitmapWidth = 0;

	private boolean isOn = false;// 纪录当前按钮状态
	private boolean isDragging = false;// 是否正在拖动
	private float thumbX;// 按钮区域内的x坐标
	private float downX;// 触摸点的x坐标
	/**
	 * Set together with the listener; onTouch calls the listener only when this is true.
	 */
	private boolean hasListener = false;

	private Rect trackRect;// 背景图片所在矩形区域
	private Rect thumbRect;// 滑块图片所在矩形区域

	// 滑块和拖动条的宽度和高度
	private int trackWidth = 0;
	private int trackHeight = 0;
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	private int thumbTop;
	private int thumbInset;

	private String closeText = "";
	private String openText = "";

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BooleanStateListener checkListener;

	/**
	 * Rewritten by every onDraw from the thumb position and isOn, so getCheck returns the state
	 * last drawn or set by setCheck.
	 */
	private boolean isChecked;
	public SlipButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Returns a new filtered bitmap stretched to width × height; e.g. 100 × 40 to 186 × 53 scales
	 * by 1.86 and 1.325.
	 */
	private Bitmap scaleBitmap(Bitmap originalBitmap, int width, int height) {
		int orgWidth = originalBitmap.getWidth();
		int orgHeight = originalBitmap.getHeight();

		float scaleWidth = (float) width / orgWidth;
		float scaleHeight = (float) height / orgHeight;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(originalBitmap, 0, 0, orgWidth, orgHeight, matrix, true);
	}

	private void init() {

		Resources res = context.getResources();

		onBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_switch_on);
		offBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_switch_off);
		thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_thumb);

		displayUtils = ScreenUtils.getInstance(context);
		density = displayUtils.getScale();

        // Sizes are base units times the scale; at 2.0 the track is 372 × 106 pixels and the thumb
        // 128 × 130.
        trackWidth = (int) (186 * density);
        trackHeight = (int) (53 * density);
        thumbWidth = (int) (64 * density);
        thumbHeight = (int) (65 * density);

		onBitmap = scaleBitmap(onBitmap, trackWidth, trackHeight);
		offBitmap = scaleBitmap(offBitmap, trackWidth, trackHeight);
		thumbBitmap = scaleBitmap(thumbBitmap, thumbWidth, thumbHeight);


		// 初始化拖动条及背景区域的矩形
		trackRect = new Rect(0, 0, trackWidth, trackHeight);
		thumbRect = new Rect(trackWidth - thumbWidth, 0, trackWidth, thumbHeight);

		trackBitmapWidth = onBitmap.getWidth();
		thumbBitmapWidth = thumbBitmap.getWidth();

		// 设置监听器，监听触摸动作
		setOnTouchListener(this);
	}

	public void setOnCheckListener(BooleanStateListener callbackListener) {
		this.hasListener = true;
		this.checkListener = callbackListener;
	}

	public boolean getCheck() {
		return isChecked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float thumbLeft;
		textPaint.setTextSize(25 * density);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.rgb(105, 105, 105));

		// The baseline centres the text vertically in the track: with track height 106, top -40
		// and bottom 10, the text is 50 tall and the baseline is 106 - 28 - 10 = 68. closeX
		// right-aligns the close label half a thumb before the track's right end.
		Paint.FontMetrics costMetrics = textPaint.getFontMetrics();
		float costSize = textPaint.measureText(closeText);
		float closeX = trackWidth - costSize - (thumbWidth / 2);
		float closeY = trackHeight - (trackHeight - (costMetrics.bottom - costMetrics.top)) / 2 - costMetrics.bottom;

		Paint.FontMetrics numberM = textPaint.getFontMetrics();
		float openY = trackHeight - (trackHeight - (numberM.bottom - numberM.top)) / 2 - numberM.bottom;
		// Leaves a left margin equal to the vertical gap: (106 - 50) / 2 + 40 = 68 in the same
		// example.
		float openX = ((trackHeight - numberM.bottom + numberM.top) / 2) - numberM.top;

		if (thumbX < (trackBitmapWidth / 2)) {// 滑块在背景的左半部分
			thumbLeft = thumbX - (thumbBitmapWidth / 2);
			canvas.drawBitmap(offBitmap, thumbInset, thumbTop, textPaint);
			canvas.drawText(closeText, closeX, thumbTop + closeY - (6 / displayUtils.getScaleDivisor() / 2), textPaint);
			isChecked = false;
		} else {// 滑块在背景的右半部分
			thumbLeft = onBitmap.getWidth() - (thumbBitmapWidth / 2);
			canvas.drawBitmap(onBitmap, thumbInset, thumbTop, textPaint);
			isChecked = true;
		}

		// While dragging, the thumb is centred under the finger and clamped at the track's ends;
		// otherwise it rests at the side given by isOn.
		if (isDragging) {
			if (thumbX >= (trackBitmapWidth)) {// 超过背景位置的话
				thumbLeft = trackBitmapWidth - (thumbBitmapWidth / 2);
			} else if (thumbX < 0) {
				thumbLeft = 0;
			} else {
				thumbLeft = thumbX - (thumbBitmapWidth / 2);
			}
		} else {
			if (isOn) {
				thumbLeft = trackRect.right;
				canvas.drawBitmap(onBitmap, thumbInset, thumbTop, textPaint);
				isChecked = true;
			} else {
				thumbLeft = trackRect.left;
			}
		}

		// Whenever the switch ends up checked, the on track is drawn over any track drawn above.
		if (isChecked){
			canvas.drawBitmap(onBitmap, thumbInset, thumbTop, textPaint);
		}

		// Final thumb range is -thumbInset to trackBitmapWidth - thumbBitmapWidth + 2·thumbInset;
		// the resting on position, trackRect.right, is clamped to that upper bound.
		if (thumbLeft < 0) {
			thumbLeft = 0 - thumbInset;
		} else if (thumbLeft > trackBitmapWidth - thumbBitmapWidth) {
			thumbLeft = trackBitmapWidth - thumbBitmapWidth + (thumbInset * 2);
		}

		canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop - thumbInset, textPaint);

		// The label follows isChecked. When off, the close text may already have been drawn once
		// in the left-half branch.
		if (isChecked){
			canvas.drawText(openText, openX, thumbTop + openY - (6 / displayUtils.getScaleDivisor() / 2), textPaint);
		}else {
			canvas.drawText(closeText, closeX, thumbTop + closeY - (6 / displayUtils.getScaleDivisor() / 2), textPaint);
		}
	}

	/**
	 * 触摸事件监听方法
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 为了方便按钮的拉动,超出背景的位置不响应
		switch (event.getAction()) {
		// The context is cast to BaseActivity for the click sound, so the view must live in one.
		// The sound plays before the bounds test, and a press right of or below the track bitmap
		// returns false without redrawing.
		case MotionEvent.ACTION_DOWN:
			((BaseActivity)context).playSound(R.raw.clickenter, 0);
			if (event.getX() > trackBitmapWidth || event.getY() > onBitmap.getHeight()) {
				return false;
			}
			isDragging = true;
			downX = event.getX();
			thumbX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			thumbX = event.getX();
			break;
		// Snaps by the lift position. At or past half the track the thumb rests on the right and
		// the switch is on; otherwise it is off and thumbX moves half a thumb left. Example: track
		// 372 and thumb 128, a lift at 200 gives on and thumbX 308; a lift at 150 gives off and
		// 86.
		case MotionEvent.ACTION_UP:
			isDragging = false;

			boolean lastStatus = isOn;
			thumbX = event.getX();
			if (event.getX() >= (trackBitmapWidth / 2)) {
				thumbX = (trackBitmapWidth - (thumbBitmapWidth / 2));// 滑动到背景的右半部分
				isOn = true;
			} else {
				thumbX = thumbX - (thumbBitmapWidth / 2);// 滑动到背景的左半部分
				isOn = false;
			}
			// 回调OnChangeListener
			if (hasListener) {
				// 如果状态与原来不一致，避免过分刷新屏幕
				if (lastStatus != isOn) {
					checkListener.onStateChanged(isOn);
				}
			}
			break;
		// Same snap as ACTION_UP, but from the last thumbX seen rather than the cancel event's
		// position.
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			lastStatus = isOn;
			if (thumbX >= (trackBitmapWidth / 2)) {// 根据当前的x坐标设置滑块的位置.
				thumbX = (trackBitmapWidth - (thumbBitmapWidth / 2));// 滑动到背景的右半部分
				isOn = true;
			} else {
				thumbX = thumbX - (thumbBitmapWidth / 2);// 滑动到背景的左半部分
				isOn = false;
			}
			// 回调OnChangeListener
			if (hasListener) {
				// 如果状态与原来不一致，避免过分刷新屏幕
				if (lastStatus != isOn) {
					checkListener.onStateChanged(isOn);
				}
			}
			break;
		}
		// 重新绘制控件
		invalidate();
		return true;
	}

	/**
	 * Sets fields only, with no invalidate and no listener call, so the caller must trigger the
	 * redraw.
	 */
	public void setCheck(boolean checked) {
		this.isChecked = checked;
		this.isOn = checked;
		this.thumbX = checked ? (trackBitmapWidth - (thumbBitmapWidth / 2)) : 0;
	}

	public void setClose(String text) {
		closeText = text == null ? "" : text;
	}

	/**
	 * Replaces the given size: width from scaleWidth(200) and height 80 / scale. thumbTop centres
	 * the track in that height; e.g. divisor 1 and track height 53 give (80 - 53) / 2 = 13.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		float scale = displayUtils.getScaleDivisor();
		params.width = (int) displayUtils.scaleWidth(200);
		params.height = (int) (80 / scale);
		thumbTop = (int) ((80 / scale - trackHeight) / 2);
		thumbInset = (int) (5 / scale);
		super.setLayoutParams(params);
	}

	public void setOpen(String text) {
		openText = text == null ? "" : text;
	}

}
