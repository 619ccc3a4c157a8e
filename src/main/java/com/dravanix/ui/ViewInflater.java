/*
 * Inflates a layout with no parent view, so callers must set the layout params of the root view
 * themselves.
 */
package com.dravanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewInflater{
	
	public static View inflate2(Context context, int res){
		return LayoutInflater.from(context).inflate(res, null);
	}

}
