/*
 * A TabWidget laid out vertically, whose added tab views each get full width, wrapped height and
 * no weight, and then the ic_launcher drawable as background.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.dravanix.R;

/**
 * 竖向的TabWidget
 * 
 */
public class VerticalTabWigdet extends TabWidget
{
	Resources res;

	public VerticalTabWigdet(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		res = context.getResources();
		setOrientation(VERTICAL);

	}

	@Override
	public void addView(View child)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		params.setMargins(0, 0, 0, 0);
		child.setLayoutParams(params);
		super.addView(child);
		// The background is set after super.addView, replacing any background the child already
		// had.
		Drawable background = res.getDrawable(R.drawable.ic_launcher);
		child.setBackgroundDrawable(background);
	}
}
