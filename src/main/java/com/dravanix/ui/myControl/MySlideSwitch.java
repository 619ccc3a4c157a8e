/*
 * An on/off switch drawn from bitmaps, sized from the "on" background scaled through ScreenUtils.
 * A state of 0 or 1 draws the matching background, thumb and label; any other value draws only a
 * background chosen from currentX. A tap flips the state and runs a SlideSwitchAnimator on a new
 * thread with 10 and 62 as its values. A drag clamps x to 10..62 and starts an animator for each
 * change. Every release notifies the listener, and setLayoutParams forces the bitmap-derived size.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;

/**
 * 按钮SwitchButton
 * 
 * 
 */
public class MySlideSwitch extends View {

	Bitmap bitmapOff;

	Bitmap bitmapOn;

	Bitmap bitmapThumb;

	private String textOn = "打开";

	private String textOff = "关闭";

	/**
	 * 0 is off and 1 is on; any other value sends onDraw to the position-based branch.
	 */
	int state = 0;

	private boolean isDragging = false;


	private int lastTouchX = 0;

	/**
	 * Holds the last drag x, clamped to 10..62; onDraw treats values above 35 as on.
	 */
	int currentX = 0;

	private int switchWidth = 0;

	private int switchHeight = 0;

	private int thumbSize = 0;

	private int thumbMargin = 0;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private MySlideSwitchListener switchListener = null;
	
	private Context context;

	public MySlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
		this.context = context;
	}

	public MySlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps();
		this.context = context;
	}

	private void initBitmaps() {
		Resources r = getResources();
		bitmapOff = BitmapFactory.decodeResource(r, R.drawable.bg_switch_off);
		bitmapOn = BitmapFactory.decodeResource(r, R.drawable.bg_switch_on);
		bitmapThumb = BitmapFactory
				.decodeResource(r, R.drawable.switch_thumb);
		float density = r.getDisplayMetrics().density;
		// The constructors set the context field only after this, so the view's own is used.
		ScreenUtils screenUtils = ScreenUtils.getInstance(getContext());
		// The bitmap's size in dp goes to ScreenUtils: 120 px at density 2 passes 60. The thumb
		// uses its width with scaleHeight, so it scales with the switch height.
		switchWidth = (int) screenUtils.scaleWidth((float) bitmapOn.getWidth() / density);
		switchHeight = (int) screenUtils.scaleHeight((float) bitmapOn.getHeight() / density);
		thumbSize = (int) screenUtils.scaleHeight((float) bitmapThumb.getWidth() / density);
	}

	public void drawBitmap(Canvas canvas, Rect draw_src, Rect draw_dest,
			Bitmap bitmap, int defWidth, int defHeight) {

		if (draw_dest == null) {
			// A null destination draws the bitmap at the canvas origin with the given default
			// size.
			draw_dest = new Rect(0, 0, defWidth, defHeight);
		}

		canvas.drawBitmap(bitmap, draw_src, draw_dest, new Paint());
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		textPaint.setTextSize(15);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		if (state == 0) {

			drawBitmap(canvas, null, null, bitmapOff, switchWidth, switchHeight);

			drawBitmap(canvas, null, null, this.bitmapThumb, thumbSize,
					thumbSize);
			textPaint.setColor(Color.rgb(105, 105, 105));

			// This translation puts the label to the right of the left-hand thumb and is not
			// restored before the text is drawn.
			canvas.translate(thumbSize, 0);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float fontHeight = fm.bottom - fm.top;
			// This baseline centres the text vertically. With height 40, top -14 and bottom 4,
			// fontHeight is 18 and dy is 40 - 11 - 4 = 25. textY, which is passed as the x
			// coordinate, always works out to that same value.
			float dy =  switchHeight - (switchHeight - fontHeight) / 2
					- (fm.bottom);
			float textY = (switchHeight - fm.bottom + fm.top) / 2
					- fm.top;
			canvas.drawText(textOff, textY, dy, textPaint);

		} else if (state == 1) {
			drawBitmap(canvas, null, null, bitmapOn, switchWidth, switchHeight);
			// The save and restore limit the shift to the thumb, which sits at the right end, so
			// the "on" label is drawn from the left edge.
			int left_count = canvas.save();
			canvas.translate(switchWidth - thumbSize, 0);

			drawBitmap(canvas, null, null, this.bitmapThumb, thumbSize,
					thumbSize);

			textPaint.setColor(Color.WHITE);
			canvas.restoreToCount(left_count);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float fontHeight = fm.bottom - fm.top;
			float dy = switchHeight - (switchHeight - fontHeight) / 2
					- (fm.bottom);
			float textY = (switchHeight - fm.bottom + fm.top) / 2
					- fm.top;
			canvas.drawText(textOn, textY, dy, textPaint);

		} else {

			// currentX 40 resolves to on, and 30 resolves to off.
			this.state = currentX > 35 ? 1 : 0;
			int count = canvas.save();

			if (this.state == 1) {
				drawBitmap(canvas, null, null, bitmapOn, switchWidth,
						switchHeight);
			} else {
				drawBitmap(canvas, null, null, bitmapOff, switchWidth,
						switchHeight);
			}
			canvas.restoreToCount(count);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// These defaults give 62 then 10 when the tap turns the switch off.
		int x = 62;
		int y = 10;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.lastTouchX = (int) event.getX();
			break;

		case MotionEvent.ACTION_UP:

			if (!isDragging) {

				// This flips 0 and 1; any other value such as 2 becomes 1.
				this.state = Math.abs(this.state - 1);

				if (this.state != 0) {
					x = 10;
					y = 62;
				}

				SlideSwitchAnimator slideSwitchAnimator = new SlideSwitchAnimator(
						MySlideSwitch.this, x, y, 1);
				new Thread(slideSwitchAnimator).start();

			} else {

				invalidate();
				isDragging = false;
			}
			// Runs after both a tap and a drag. After a drag, state is not changed in this
			// handler.
			if (switchListener != null) {
				switchListener.onSlideChanged(MySlideSwitch.this, state);
			}

			break;

		case MotionEvent.ACTION_MOVE:

			// Clamps the drag: x 80 becomes 62 and x 3 becomes 10.
			this.currentX = Math.max((int) event.getX(), 10);
			this.currentX = Math.min(this.currentX, 62);

			// An animator thread starts only when the clamped position actually changed since the
			// last event.
			if (this.lastTouchX != this.currentX) {
				isDragging = true;
				SlideSwitchAnimator slideSwitchAnimator = new SlideSwitchAnimator(
						MySlideSwitch.this, lastTouchX, currentX, 1);
				new Thread(slideSwitchAnimator).start();
				this.lastTouchX = this.currentX;

			}
			break;
		}

		return true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever size was requested, the switch always takes its bitmap-derived size.
		params.width = switchWidth;
		params.height = switchHeight;
		super.setLayoutParams(params);
	}

	public void setOnSwitchChangedListener(MySlideSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	public void setStatus(boolean flag) {
		// No invalidate is requested, so the new state appears on the next draw pass.
		this.state = (flag ? 1 : 0);
	};

	public void setText(String textOn, String textOff) {
		this.textOn = textOn;
		this.textOff = textOff;
		invalidate();
	}

}
