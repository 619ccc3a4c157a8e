package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * View that logs exceptions thrown while drawing instead of crashing.
 */
public class TbmpView extends View {

    public TbmpView(Context context) {
        super(context);
    }

    public TbmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TbmpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // drawing a recycled bitmap throws; log it and go on
        try{
            super.onDraw(canvas);
        }catch (Exception e){
            Log.e("++++++++++++TbmpView", "recycle bmp?" + e.toString());
        }
    }
}
