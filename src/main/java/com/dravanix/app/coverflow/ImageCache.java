/*
 * Opens the image data file at IntentActions.dataFilePath through native calls and keeps its
 * handle. Named images are decoded into bitmaps, drawables or pressed/focused selector drawables.
 * If the file does not exist, the handle stays 0. getSelectorDrawable then returns null, while the
 * other getters pass the handle to the native call as is. close releases the handle.
 */
package com.dravanix.app.coverflow;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

import java.io.File;

public class ImageCache {
	/**
	 * 0 means no file has been opened.
	 */
	private int nativeHandle=0;
	private static final String strImageFilePostFix="";
    public ImageCache()
    {
    	final String DexFilePath=IntentActions.dataFilePath;

        File mFile = new File(DexFilePath);
        //check file exists
        if(mFile.exists())
        {
        	// The file is opened with the application's open-file password.
        	nativeHandle=NativeMethodUtils.Generalfopen(DexFilePath,MyApplication.getInstance().getOpenFilePassword());
        }
    }

	public StateListDrawable getSelectorDrawable(String name) 
	{  
		StateListDrawable drawable = null;
		if(0!=nativeHandle)
		{
			// A selector needs two images: the one under the given name and the one under the name
			// plus "_selected".
			byte [] normalBuf=NativeMethodUtils.GeneralGetImageData(nativeHandle,name, strImageFilePostFix); 
			byte [] selectedBuf=NativeMethodUtils.GeneralGetImageData(nativeHandle,name+"_selected", strImageFilePostFix); 
			
		    Drawable normalDrawable = BitmapUtils.bitmapToDrawable((BitmapUtils.bytesToBitmap(normalBuf))); 
		    Drawable selectedDrawable = BitmapUtils.bitmapToDrawable((BitmapUtils.bytesToBitmap(selectedBuf)));   
		    drawable = new StateListDrawable();
		    // StateListDrawable uses the first state set that matches, in the order added. So
		    // pressed+enabled and enabled+focused show the selected image before the plain enabled
		    // entry, and the empty set at the end is the fallback.
		    drawable.addState(new int[] { android.R.attr.state_pressed,  android.R.attr.state_enabled }, selectedDrawable);  
		    drawable.addState(new int[] { android.R.attr.state_enabled,  android.R.attr.state_focused }, selectedDrawable);  
		    drawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);  
		    drawable.addState(new int[] { android.R.attr.state_focused }, selectedDrawable);  
		    drawable.addState(new int[] { android.R.attr.state_window_focused }, normalDrawable);  
		    drawable.addState(new int[] {}, normalDrawable);    		
		}

		return drawable;
	} 
    public void close()
    {
    	NativeMethodUtils.Generalfclose(nativeHandle);
    }
	public Drawable getDrawable(String name) {
		Drawable mAbDrawable = null; 
		byte[] byteImage=NativeMethodUtils.GeneralGetImageData(nativeHandle,name, strImageFilePostFix); 
		// Missing data yields a null drawable; getBitmap likewise returns null.
		if(null!=byteImage)
		{
		    mAbDrawable = BitmapUtils.bitmapToDrawable((BitmapUtils.bytesToBitmap(byteImage))); 
		}
	    return mAbDrawable;
	} 
	public byte[] getImageData(String name)
	{
		return NativeMethodUtils.GeneralGetImageData(nativeHandle,name, strImageFilePostFix);
	}
    public Bitmap getBitmap(String name)
    {
    	byte[] b=NativeMethodUtils.GeneralGetImageData(nativeHandle,name, strImageFilePostFix);
    	if(null!=b)
    	{
    		return BitmapUtils.bytesToBitmap(b);
    	}
    	else
    	{
    		return null;
    	}
    }
}
