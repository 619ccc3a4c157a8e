package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A word with its reading: setWB takes "reading||word" and draws the reading, at ratio times the
 * text size, right above the word, the two lines no taller than their sizes. Text without "||" is
 * drawn as a plain TextView draws it.
 */
public class FixedTextView extends TextView {
	/** Part of the text size above the baseline. */
	private static final float ASCENT = 0.88f;
	/** Draws the text in bold from the next setWB on. */
	public boolean bold = false;
	private String reading;
	private String word;
	private float ratio;

	public FixedTextView(Context context) {
		super(context);
	}

	public FixedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWB(String text, float ratio) {
		int split = text.indexOf("||");
		reading = split < 0 ? null : text.substring(0, split);
		word = split < 0 ? text : text.substring(split + 2);
		this.ratio = ratio;
		getPaint().setFakeBoldText(bold);
		setText(reading == null ? word : reading + "\n" + word);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (reading == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float size = getTextSize();
		float top = (getHeight() - size * (1 + ratio)) / 2;
		paint.setTextSize(size * ratio);
		drawLine(canvas, paint, reading, top + size * ratio * ASCENT);
		paint.setTextSize(size);
		drawLine(canvas, paint, word, top + size * ratio + size * ASCENT);
	}

	private void drawLine(Canvas canvas, TextPaint paint, String line, float baseline) {
		boolean centred = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
		canvas.drawText(line, centred ? (getWidth() - paint.measureText(line)) / 2 : getPaddingLeft(), baseline, paint);
	}
}
