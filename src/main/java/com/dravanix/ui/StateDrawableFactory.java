/*
 * Builds StateListDrawables that show one image while pressed, focused or selected and another
 * otherwise; the bitmap overload wraps both bitmaps as BitmapDrawables using the context's
 * resources.
 */
package com.dravanix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableFactory {

	public static StateListDrawable createStateDrawable(Context context,
			Bitmap normalBitmap, Bitmap pressedBitmap) {
		return createStateDrawable(context, new BitmapDrawable(
				context.getResources(), normalBitmap), new BitmapDrawable(
				context.getResources(), pressedBitmap));
	}

	public static StateListDrawable createStateDrawable(Context context,
			Drawable normalDrawable, Drawable pressedDrawable) {
		// A StateListDrawable uses the first entry that matches, so the enabled pressed, focused
		// and selected entries must come before the plain enabled entry or they would never be
		// chosen. The empty set last matches any state, so a disabled view always shows the normal
		// image.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_selected }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled },
				normalDrawable);
		drawable.addState(new int[] { android.R.attr.state_window_focused },
				normalDrawable);
		drawable.addState(new int[] {}, normalDrawable);
		return drawable;
	}
}
