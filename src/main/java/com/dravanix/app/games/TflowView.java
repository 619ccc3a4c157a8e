/*
 * Scrolls a snapshot of its own rendered content in a loop. onDraw takes the drawing cache,
 * advances offset by step, and draws the bitmap as two pieces split at offset, so content leaving
 * one edge re-enters at the other. TflowTickTask invalidates the view every tickDelay ms. state -1
 * means a tick is pending and 0 means ticking stopped; onDraw reposts the tick when it finds 0.
 */
package com.dravanix.app.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TflowView extends View {
	
	/**
	 * -1 left, 1 right, -2 up, 2 down, 0 stopped.
	 */
	public int direction=-1;
	public int tickDelay=50;
	/**
	 * Pixels added per draw; with only the tick redrawing, step 2 at 50 ms moves 40 px per second.
	 */
	public int step=2;
	public boolean autoRestart=false;
	
	/**
	 * Scroll position within 0..width or 0..height; it wraps to 0 and is reset by each click.
	 */
	int offset=0;
	private Rect srcRect=new Rect(),dstRect=new Rect();
	int state=-1;
	private Runnable tickRunnable=new TflowTickTask(this);

	public TflowView(Context context) {
		super(context);
		initView();
	}

	public TflowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TflowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}


	private void initView() {
		// Needed so getDrawingCache in onDraw returns the view's rendered content.
		setDrawingCacheEnabled(true);
		setWillNotDraw(false);
		state=-1;
		// Ticking starts at construction with the default 50 ms delay, since public fields can
		// only change afterwards.
		postDelayed(tickRunnable,tickDelay);
		setClickable(true);
		setOnClickListener(clickListener);
		autoRestart=false;
	}

	/**
	 * Field initializers run before constructor bodies, so this is set by the time initView
	 * registers it.
	 */
	private OnClickListener clickListener=new TflowClickListener(this);

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap=getDrawingCache(true);
		// No cache bitmap or direction 0 stops ticking; with autoRestart set, the flow restarts
		// leftward.
		if(null==bitmap||0==direction) {
			state=0;
			removeCallbacks(tickRunnable);
			if(autoRestart) { 
				state=-1;
				direction=-1;
				postDelayed(tickRunnable,tickDelay);
			}
			super.onDraw(canvas);
			return;
		} 
		if(0==state ) {
			state=-1;
			postDelayed(tickRunnable,tickDelay);
		}
		
		int width=getWidth();
		int height=getHeight(); 
		// Source offset..width lands at the left edge and source 0..offset fills the remainder;
		// for example, width 100 and offset 30 map 30-100 to 0-70 and 0-30 to 70-100.
		if(-1==direction ) {//向左流动
			offset+=step;
			if(offset>=width)
				offset=0; 
			srcRect.top=dstRect.top=0;
			srcRect.bottom=dstRect.bottom=height;
			srcRect.left=offset;
			srcRect.right=width;
			dstRect.left=0;
			dstRect.right=srcRect.width();
			canvas.drawBitmap(bitmap, srcRect, dstRect, null); 
			dstRect.left=dstRect.right;
			srcRect.left=0;
			srcRect.right=offset;
			dstRect.right=width;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		} else if(1==direction) {//向右流动
			// Mirror of the leftward case: source 0..width-offset shifts right by offset, and the
			// tail wraps into 0..offset.
			offset+=step;
			if(offset>=width)
				offset=0;
			
			srcRect.top=dstRect.top=0;
			srcRect.bottom=dstRect.bottom=height;
			srcRect.left=0;
			srcRect.right=width-offset;
			dstRect.left=offset;
			dstRect.right=width;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			
			dstRect.left=0;
			srcRect.left=srcRect.right;
			srcRect.right=width;
			dstRect.right=offset;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		} else if(-2==direction) {//向上流动
			// Same split as the leftward case, on the vertical axis.
			offset+=step;
			if(offset>=height)
				offset=0; 
			srcRect.left=dstRect.left=0;
			srcRect.right=dstRect.right=width;
			srcRect.top=offset;
			srcRect.bottom=height;
			dstRect.top=0;
			dstRect.bottom=height-offset;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			dstRect.top=dstRect.bottom;
			srcRect.top=0;
			srcRect.bottom=offset;
			dstRect.bottom=height;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		} else if(2==direction) {//向下流动
			offset+=step;
			if(offset>=height)
				offset=0; 
			srcRect.left=dstRect.left=0;
			srcRect.right=dstRect.right=width;
			srcRect.top=0;
			srcRect.bottom=height-offset;
			dstRect.top=offset;
			dstRect.bottom=height;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			dstRect.top=0;
			srcRect.top=srcRect.bottom;
			srcRect.bottom=height;
			dstRect.bottom=offset;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
}
