package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A word with its reading: setWB takes "reading||word" and shows the reading on a line above the
 * word, at ratio times the text size. Text without "||" is shown as it is.
 */
public class FixedTextView extends TextView {
	/** Draws the text in bold from the next setWB on. */
	public boolean bold = false;

	public FixedTextView(Context context) {
		super(context);
	}

	public FixedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWB(String text, float ratio) {
		int split = text.indexOf("||");
		SpannableString shown = new SpannableString(split < 0 ? text
				: text.substring(0, split) + "\n" + text.substring(split + 2));
		if (split >= 0)
			shown.setSpan(new RelativeSizeSpan(ratio), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (bold)
			shown.setSpan(new StyleSpan(Typeface.BOLD), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(shown);
	}
}
