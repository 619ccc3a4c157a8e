/*
 * A TextView that draws outlined text. It keeps a second, unattached TextView painted with a
 * stroke and draws it beneath its own text. onMeasure copies this view's text and pixel size into
 * the outline and measures it with the same specs. onLayout gives the outline the same bounds, and
 * onDraw paints the outline first and then the fill text on top.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.common.utils.ScreenUtils;

public class MyStrokeTextView extends TextView {

	/**
	 * Stroke width and colour reach the outline only through configureStroke, which the
	 * constructors call. The setters below change only these fields.
	 */
	private int strokeWidth = 5;
	private int strokeColor = Color.WHITE;
	private TextView outlineView = null;
	private Context context;

	public MyStrokeTextView(Context context) {
		super(context);
		outlineView = new TextView(context);
		this.context = context;
		configureStroke();
	}

	public MyStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlineView = new TextView(context, attrs);
		this.context = context;
		configureStroke();
	}

	public MyStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outlineView = new TextView(context, attrs, defStyle);
		this.context = context;
		configureStroke();

	}

	/**
	 * Call this again after changing the stroke fields to apply them.
	 */
	public void configureStroke() {
		TextPaint paint = outlineView.getPaint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		outlineView.setTextColor(strokeColor);
		// The outline copies this view's gravity so its glyphs line up with the fill text.
		outlineView.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing the outline first lets the fill text cover the inner half of the stroke.
		outlineView.draw(canvas);
		super.onDraw(canvas);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		outlineView.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence outlineViewText = outlineView.getText();
		CharSequence text = getText();
		// The outline's text is replaced only when it differs, and postInvalidate redraws both
		// layers.
		if (outlineViewText == null || !outlineViewText.equals(text)) {
			outlineView.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		outlineView.measure(widthMeasureSpec, heightMeasureSpec);

		ScreenUtils.getInstance(context);
		// The pixel size is copied after the measure above, so the outline's own text size follows
		// this view's.
		outlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		outlineView.setLayoutParams(params);
	}

	public void setStrokeText(String s) {
		// At the next measure, this text is replaced by the view's own text when the two differ.
		outlineView.setText(s);
	}

	public void setmStokeColor(int color) {
		this.strokeColor = color;
	}

	public void setmStrokeWidth(int width) {
		this.strokeWidth = width;
	}

}
