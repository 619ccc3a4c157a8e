/*
 * A drawing view that records finger strokes as a flat list of x,y floats, with a (-1,-1) pair
 * closing each stroke, and redraws the list as a thick rounded path. Its touch listener appends
 * points and, on release, asks scheduleStep whether to keep the stroke. A StepProvider set through
 * setOnNextStep supplies those answers, and steps of 300 ms or more are polled later through
 * StepPollRunnable.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TztMiaoHong extends View
{
	private Paint paint = new Paint();
	private Path path = new Path();
	float downX = 0, downY = 0;
	float upX = 0, upY = 0;
	
	int startIndex = 0;//当前绘制线段起始点在points中的位置
	/**
	 * 1 between a down press and its release; moves are recorded only while it is nonzero.
	 */
	int touching = 0;
	
	public ArrayList<Float> points = new ArrayList<Float>();
	
	/**
    * The data for the current stroke with all points appended together. 
    */
	public short []strokeData = null;
	
	StepProvider stepProvider = null;
	
	/**
	 * Any pending poll is removed first, so at most one is queued. Below 300 the provider is asked
	 * at once and its answer is returned; otherwise the poll is posted after step ms and 1 is
	 * returned, as it also is with no provider; e.g. the touch listener's 10 returns getStep
	 * directly, while clear's 300 posts a poll.
	 */
	final int scheduleStep(int step)
	{
		if(stepProvider != null)
		{
			removeCallbacks(stepRunnable);
			if(step < 300)//小于300毫秒时立即获取步骤
			{
				return stepProvider.getStep();
			}
			else
			{
				postDelayed(stepRunnable, step);
			}
		}
		return 1;
	}
	
	private Runnable stepRunnable = new StepPollRunnable(this);
	
    public TztMiaoHong(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
	    setupPaint();
    }
    public TztMiaoHong(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	    setupPaint();
    }
    public TztMiaoHong(Context context)
    {
		super(context);
	    setupPaint();
    }
    
    /**
     * 	Construct the paint object
     */
    private void setupPaint()
    {
    	 paint.setColor(0xff22b14c);
    	 paint.setAntiAlias(true);
    	 paint.setDither(true);
    	 paint.setAlpha(0xff);
    	 paint.setStrokeWidth(16);
    	 paint.setStrokeJoin(Paint.Join.ROUND);
    	 paint.setStrokeCap(Paint.Cap.ROUND);
    	 paint.setStrokeMiter(30);
    	 paint.setStyle(Paint.Style.FILL_AND_STROKE);
    	 
    	 setClickable(true);
    	 setOnTouchListener(touchListener);
    	 setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    	 setWillNotDraw(false);
    }
    
    private View.OnTouchListener touchListener = new TztMiaoHongTouchListener(this);
    
    /**
     * Clear all existing point data. 
     */
    public void clear()
    {
    	  points.clear();
    	  postInvalidate();
    	  scheduleStep(300);
    }
    
 	@Override
    protected void onDraw(Canvas canvas)
    {
 		path.reset();
    	
    	// Segments join consecutive pairs; quadTo with the start as control point draws a straight
    	// segment. At a (-1,-1) marker, i skips one extra pair so no segment links one stroke's
    	// end to the next stroke's start: with the marker at index 6, i jumps to 10 and the next
    	// segment runs from index 8 to 10.
    	for (int i = 2; i < points.size()-1; i+=2) 
    	{
    		if(-1.0f == points.get(i))
    		{
    			i+=2;
    			continue;
    		}
    		path.moveTo(points.get(i-2),points.get(i-1));
    		path.quadTo(points.get(i-2),points.get(i-1),points.get(i),points.get(i+1));
		}
    	
    	canvas.drawPath(path,paint);
    	path.reset();
    }
	
	/**
     * set step provider 
     * @param stepProvider
     */
    public void setOnNextStep(StepProvider stepProvider)
    {
    	this.stepProvider = stepProvider;
    }

}
