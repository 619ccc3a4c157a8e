package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyric view of the audio player: the LRC text (one shared text, set before loadLrc) as timed
 * lines, one line every SIZEWORD + 10 pixels from offsetY down, the line of the play position
 * highlighted. The owner scrolls it: getLineOffset tells how far the lines must move up since
 * the shown line.
 */
public class AudioLrcView extends View {
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static String lrcText = null;

	private final int SIZEWORD = 30;
	private final ArrayList<Integer> times = new ArrayList<Integer>();
	private final ArrayList<String> lines = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float offsetY = SIZEWORD;
	/** Line of the last play position. */
	private int currentLine = 0;

	public AudioLrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(SIZEWORD);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** null: no lyrics. */
	public static void setLrcText(String text) {
		lrcText = text;
	}

	/** Each "[mm:ss.xx]" tag of a line times that line's text; lines without a time are left out. */
	public void loadLrc() {
		times.clear();
		lines.clear();
		if (lrcText == null)
			return;
		for (String line : lrcText.split("\r?\n")) {
			Matcher m = TIME_TAG.matcher(line);
			String text = TIME_TAG.matcher(line).replaceAll("").trim();
			while (m.find()) {
				int ms = (int) ((Integer.parseInt(m.group(1)) * 60 + Float.parseFloat(m.group(2))) * 1000);
				int i = 0;
				while (i < times.size() && times.get(i) <= ms)
					i++;
				times.add(i, ms);
				lines.add(i, text);
			}
		}
	}

	/** The last line that starts at or before ms, 0 before the first. */
	public int getLineIndex(int ms) {
		int index = 0;
		for (int i = 0; i < times.size() && times.get(i) <= ms; i++)
			index = i;
		return index;
	}

	public void setPosition(int ms) {
		currentLine = getLineIndex(ms);
	}

	/** Pixels the lines must move up to bring the current line where the shown one is. */
	public int getLineOffset() {
		int shownLine = Math.round((SIZEWORD - offsetY) / (SIZEWORD + 10));
		return (currentLine - shownLine) * (SIZEWORD + 10);
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public int getSIZEWORD() {
		return SIZEWORD;
	}

	public void resetLines() {
		currentLine = 0;
	}

	public void resetScroll() {
		offsetY = SIZEWORD;
	}

	/** Back to the first line, unscrolled. */
	public void resetState() {
		resetLines();
		resetScroll();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lrcText == null)
			return;
		for (int i = 0; i < lines.size(); i++) {
			paint.setColor(i == currentLine ? Color.rgb(0xE6, 0x4A, 0x19) : Color.DKGRAY);
			canvas.drawText(lines.get(i), getWidth() / 2, offsetY + i * (SIZEWORD + 10), paint);
		}
	}
}
