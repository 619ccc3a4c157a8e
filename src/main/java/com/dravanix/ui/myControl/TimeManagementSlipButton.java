/*
 * Draws a sliding on/off switch from three drawable bitmaps scaled by the screen scale, and
 * follows the user's drag. init loads and scales the bitmaps; onTouch updates touchX, dragging and
 * openState and then calls invalidate; onDraw derives the thumb position, the check flag and the
 * text from those fields. On release or cancel the state snaps by whether the position is past
 * half the track width. setLayoutParams fixes the size and the drawing offsets, so both offsets
 * stay 0 until it is called.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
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

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;

/**
 * 自定义滑块
 * 
 */
public class TimeManagementSlipButton extends View implements View.OnTouchListener
{
	private Context context;
	private boolean openState = false;// 滑动块状态 true开启，false关闭
	private boolean dragging = false;// 是否正在拖动
	private boolean hasListener = false;// 是否正在监听拖动状态
	// 背景和滑块的尺寸
	private int trackWidth = 0;
	private int trackHeight = 0;
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	// 关闭和开启滑动显示的文字
	private String closeText = "";
	private String openText = "";
	private Bitmap onBitmap;
	private Bitmap thumbBitmap;
	private Bitmap offBitmap;
	/**
	 * Current finger X in view coordinates; onDraw compares it with half the track bitmap width to
	 * choose the on or off look.
	 */
	private float touchX;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect trackRect;
	private Rect thumbRect;
	private CheckChangeListener checkListener;
	/**
	 * check is recomputed in every onDraw from touchX and openState, while openState changes only
	 * on release, on cancel or through setCheck.
	 */
	private boolean check;
	private float downX;
	private ScreenUtils displayUtils;
	/**
	 * Set by setLayoutParams to centre the track vertically and to shift the thumb; both are 0
	 * until then.
	 */
	private int offsetY;
	private int offsetX;

	public TimeManagementSlipButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TimeManagementSlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public TimeManagementSlipButton(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public boolean getCheck()
	{
		return check;
	}

	private void init()
	{
		context.getResources();
		onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_3);// 选中时背景
		offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_4);// 未选中时背景
		thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_1);// 滑块色块
		displayUtils = ScreenUtils.getInstance(context);
		// Sizes are design pixels times the screen scale, truncated by the int casts; e.g. a scale
		// of 1.5 gives a 198x88 track and a 96x94 thumb.
		trackWidth = (int) (132 * displayUtils.getScale());
		trackHeight = (int) (59 * displayUtils.getScale());
		thumbWidth = (int) (64 * displayUtils.getScale());
		thumbHeight = (int) (63 * displayUtils.getScale());

		onBitmap = scaleBitmap(onBitmap, trackWidth, trackHeight);
		offBitmap = scaleBitmap(offBitmap, trackWidth, trackHeight);
		thumbBitmap = scaleBitmap(thumbBitmap, thumbWidth, thumbHeight);

		// trackRect.right is where onDraw places the thumb when openState is true and no drag is
		// in progress.
		trackRect = new Rect(0, 0, trackWidth, trackHeight);
		thumbRect = new Rect(trackWidth - thumbWidth, 0, trackWidth, thumbHeight);

		// The view handles its own touches; init runs from every constructor, so each creation
		// path registers it.
		this.setOnTouchListener(this);
	}

	/**
	 * 缩放Bitmap
	 * 
	 * @param bitmap
	 *            原始Bitmap
	 * @param w
	 *            目标宽
	 * @param h
	 *            目标高
	 * @return 返回已经缩放的Bitmap
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int w, int h)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate X and Y factors stretch the bitmap to exactly w by h, e.g. a 264x118 source
		// scaled to 132x59 uses 0.5 for both; the final true argument asks for filtering.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setTextSize(25);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.rgb(105, 105, 105));
		float tempX = 0;
		Paint.FontMetrics fontX = paint.getFontMetrics();
		float closeTextWidth = paint.measureText(closeText);
		// closeText is right-aligned so it ends half a thumb width before the track's right edge.
		float closeTextX = (trackWidth - closeTextWidth) - thumbWidth / 2;
		float wordHeight1 = fontX.bottom - fontX.top;
		float textMiddle1 = (trackHeight - wordHeight1) / 2;
		// Baseline that centres the font's top-to-bottom box in the track: with trackHeight 59 and
		// a box from -26 to 7, the box is 33 tall, the margin 13 and the baseline 59-13-7=39.
		float tempY1 = trackHeight - textMiddle1 - fontX.bottom;

		Paint.FontMetrics fontX1 = paint.getFontMetrics();
		float wordHeight2 = fontX1.bottom - fontX1.top;
		float textMiddle2 = (trackHeight - wordHeight2) / 2;
		float tempY2 = trackHeight - textMiddle2 - fontX1.bottom;
		// Rearranging gives the same value as tempY2, 39 in the example above; it is used as the X
		// position of openText.
		float textMiddle3 = (trackHeight - fontX1.bottom + fontX1.top) / 2 - fontX1.top;

		// Left of half the on-bitmap width, the off background and close text are drawn with the
		// thumb centred on the finger; otherwise the on background is drawn and the thumb is
		// placed at the right end.
		if (touchX < onBitmap.getWidth() / 2)
		{
			tempX = touchX - thumbBitmap.getWidth() / 2;
			canvas.drawBitmap(offBitmap, offsetX, offsetY, paint);
			canvas.drawText(closeText, closeTextX, (float) offsetY + tempY1, paint);
			check = false;
		} else
		{
			tempX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			canvas.drawBitmap(onBitmap, offsetX, offsetY, paint);
			check = true;
		}

		// While dragging, the thumb centres on the finger, pinned at the right end and at 0 on the
		// left; when idle, openState alone decides between the track's right and left edges.
		if (dragging)
		{
			if (touchX >= onBitmap.getWidth())
			{
				tempX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (touchX < 0)
			{
				tempX = 0;
			} else
			{
				tempX = touchX - thumbBitmap.getWidth() / 2;
			}
		} else
		{
			if (openState)
			{
				tempX = trackRect.right;
				canvas.drawBitmap(onBitmap, offsetX, offsetY, paint);
				check = true;
			} else
			{
				tempX = trackRect.left;
			}
		}

		if (check)
		{
			canvas.drawBitmap(onBitmap, offsetX, offsetY, paint);
		}

		// Final clamp: a negative X becomes minus offsetX, and anything past the track minus thumb
		// width becomes that limit plus twice offsetX, e.g. track 132, thumb 64 and offsetX 2 give
		// 72.
		if (tempX < 0)
			tempX = 0 - offsetX;
		else if (tempX > onBitmap.getWidth() - thumbBitmap.getWidth())
			tempX = onBitmap.getWidth() - thumbBitmap.getWidth() + offsetX * 2;
		canvas.drawBitmap(thumbBitmap, tempX, offsetY - offsetX, paint);
		// The label follows the final check value, so it matches the background drawn above.
		if (check)
		{
			canvas.drawText(openText, textMiddle3, (float) offsetY + tempY2, paint);
		} else
		{
			canvas.drawText(closeText, closeTextX, (float) offsetY + tempY1, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:// 按下
			// Presses beyond the track bitmap's width or height are not consumed and start no
			// drag.
			if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight())
			{
				return false;
			}
			dragging = true;
			downX = event.getX();
			touchX = downX;
			break;
		case MotionEvent.ACTION_MOVE:// 移动
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		{
			dragging = false;
			// 判断当前用户所停留在位置
			boolean lastCheck = openState;
			touchX = event.getX();
			// Release snaps by the finger's X: at or past half the track it opens with touchX at
			// the right end, otherwise it closes with touchX moved left by half a thumb; e.g. a
			// 132-wide track splits at 66, so a release at 70 opens.
			if (event.getX() >= onBitmap.getWidth() / 2)
			{
				touchX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
				openState = true;
			} else
			{
				touchX -= thumbBitmap.getWidth() / 2;
				openState = false;
			}
			if (hasListener && lastCheck != openState)
			{
				checkListener.onCheckChanged(openState);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		{
			dragging = false;
			// 按最后的拖动位置判断状态
			boolean lastCheck = openState;
			// Cancel snaps the same way but uses the last touchX from the drag instead of the
			// event's X.
			if (touchX >= onBitmap.getWidth() / 2)
			{
				touchX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
				openState = true;
			} else
			{
				touchX -= thumbBitmap.getWidth() / 2;
				openState = false;
			}
			if (hasListener && lastCheck != openState)
			{
				checkListener.onCheckChanged(openState);
			}
			break;
		}
		default:
			break;
		}
		// Each action that gets past the down check ends with a redraw and is consumed.
		invalidate();// 委托系统调用onDraw进行整个页面的绘制
		return true;
	}

	public void setCheck(boolean flag)
	{
		this.check = flag;
		this.openState = flag;
		// touchX goes to the right end or to 0 so that onDraw's half-width test agrees with the
		// flag; no invalidate is called here, so the change shows at the next redraw.
		this.touchX = flag ? (onBitmap.getWidth() - thumbBitmap.getWidth() / 2) : 0;
	}

	public void setClose(String close)
	{
		this.closeText = close;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		float fScreenDensity = displayUtils.getDensity();
		// Width and height replace whatever params held: width from getScaledSize(200) and height
		// 80 over density; offsetY centres the track in that height, e.g. density 2 gives height
		// 40, and a trackHeight of 30 gives offsetY 5 and offsetX 2.
		params.width = (int) displayUtils.getScaledSize(200);
		params.height = (int) (80 / fScreenDensity);
		offsetY = (int) ((80 / fScreenDensity - trackHeight) / 2);
		offsetX = (int) (5 / fScreenDensity);
		super.setLayoutParams(params);
	}

	public void setOpen(String open)
	{
		this.openText = open;
	}
}
