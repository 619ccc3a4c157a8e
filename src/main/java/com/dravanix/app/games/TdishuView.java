/*
 * Draws a pop-up image with a word on it. Three bitmap frames and two GIF byte arrays are loaded
 * once into static fields shared by every instance. startSlideUp and startSlideDown post the slide
 * tasks, which change offsetY and frameIndex and invalidate. playGif sets mode 2 or 3 and hands
 * frames to TdishuGifTask, which returns the view to mode 1 and slides it down. onDraw chooses
 * what to paint from mode, offsetY and frameIndex. loadImages must run before the slide methods,
 * and setWord before the first draw, because layout measures the word.
 */
package com.dravanix.app.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravanix.BaseActivity;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;

import java.util.ArrayList;

public class TdishuView extends View {
	/**
	 * Static: release on any instance recycles these frames for all instances.
	 */
	static  ArrayList<Bitmap> frames = null;
	private int imageGroupId=0;
	/**
	 * Slide offset in source-bitmap pixels, where 0 is fully up and the frame height is fully
	 * down; onDraw scales it by viewHeight/269.
	 */
	public int offsetY=-1;
	/**
	 * Frame drawn when fully up; the slide tasks step it between 0 and 2.
	 */
	int frameIndex=0;
	private String word=null;
	private static  byte[] wrongImageData=null;
	private static byte[] rightImageData=null;
	Bitmap gifFrame=null;
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Defaults until onDraw reads the measured size; 269 is the reference height used to scale
	 * offsets and the text baseline.
	 */
	private int viewWidth=186;
	int viewHeight=269;
	private int direction=1;
	 
	Rect srcRect=null,dstRect=null;
	// 0: released, 1: sliding, 2: wrong-answer animation, 3: right-answer animation
	public int mode=1;
	/**
	 * Makes the next onDraw re-measure the view and recenter the text.
	 */
	private boolean needsLayout=true;
	/**
	 * Baseline 206 is in 269-high reference units, rescaled in onDraw.
	 */
	private int textX=0,textY=206; 
	public TdishuView(Context context) {
		super(context);
		initPaint();
	}

	public TdishuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public TdishuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	private void initPaint() {
		paint.setColor(Color.BLACK);
		paint.setTextSize(56*ScreenUtils.scale);
		paint.setStyle(Paint.Style.FILL);
		setWillNotDraw(false);
	}
	/**
	 * Frees the native GIF, hides the view, and recycles the shared frames; since frames becomes
	 * null, a later loadImages reloads everything.
	 */
	public void release() {
		NativeMethodUtils.zGifUnloadData(gifHandle);
		gifHandle=0;
		mode=0;
		this.setVisibility(View.INVISIBLE);
		if(frames!=null) {
			for(int i=0;i<frames.size();++i){
				Bitmap bitmap=frames.get(i);
				bitmap.recycle();
			}
			frames.clear();
			wrongImageData=null;
			rightImageData=null;
		}
		frames=null;
	}
	/**
	 * Group id 0 loads nothing. Frames load only when not already present, but each instance
	 * builds its own srcRect from frame 0's size.
	 */
	public void loadImages(int groupId) {
		imageGroupId=groupId;
		if(imageGroupId==0)
			return;
		if(frames==null) {
			frames=new ArrayList<Bitmap>();
			for(int i=0;i<3;++i)
				frames.add(BaseActivity.loadImage(imageGroupId,"地鼠"+i,""));
			wrongImageData=NativeMethodUtils.GeneralGetImageData(imageGroupId,"地鼠错误","");
			rightImageData=NativeMethodUtils.GeneralGetImageData(imageGroupId,"地鼠正确","");
		}
		srcRect=new Rect(0,0,frames.get(0).getWidth(),frames.get(0).getHeight());
	}

	/**
	 * Starts fully down (offsetY equals the frame height) and visible; does nothing until three
	 * frames exist.
	 */
	public void startSlideUp() {
		if(frames==null||3>frames.size())
			return;
		mode=1;
		direction=1;
		frameIndex=0;
		offsetY=frames.get(0).getHeight();
		this.setVisibility(View.VISIBLE);

		TdishuSlideTask task=new TdishuSlideTask(this);
		postDelayed(task, 10);
	}
	/**
	 * 0 means no GIF is loaded; TdishuGifTask also clears it when the GIF ends.
	 */
	int gifHandle=0;
	int frameCount=0;
	/**
	 * A nonzero correct selects the right-answer GIF and mode 3, otherwise mode 2. The previous
	 * GIF is unloaded first. A zero handle leaves the mode set with no frames posted, and
	 * exceptions are swallowed.
	 */
	public void playGif(int correct) {
		mode=2;
		byte data[]=wrongImageData;
		if(0!=correct)
		{
			data=rightImageData;
			mode=3;
		}
		
		NativeMethodUtils.zGifUnloadData(gifHandle);
		try {
			gifHandle=NativeMethodUtils.zGifLoadData(data, data.length);
			if(gifHandle!=0){
				frameCount= NativeMethodUtils.zGifGetFrameNumber(gifHandle);
				NativeMethodUtils.zGifGetFirstFrame(gifHandle);
				post(new TdishuGifTask(this));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Begins fully up on the last frame; TdishuReverseTask steps the frames back and then lowers
	 * the view.
	 */
	public void startSlideDown() {
		if(frames==null||3>frames.size())
			return;
		direction=0;
		frameIndex=2;
		offsetY=0;
		TdishuReverseTask task=new TdishuReverseTask(this);
		postDelayed(task, 10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs once per setWord. Text is centered horizontally plus 6 px. The baseline is 206/269
		// of the height, shifted by half of ascent plus descent to center the glyphs; for example,
		// height 538 gives 412 plus that shift.
		if(needsLayout) {
			needsLayout=false;
			viewWidth=getWidth();
			viewHeight=getHeight();
			textX=(int)((viewWidth-paint.measureText(word))/2+6);
			textY=(int)(206.0f*(viewHeight/269.0f)-(paint.ascent()+paint.descent())/2);
		}
		if(frames==null) {
			super.onDraw(canvas);
			return;
		}
		// Mode 0 or fewer than three frames falls back to the default draw.
		if(mode!=0&&3<=frames.size()){
			if(1==mode){
				if(dstRect==null)
					dstRect=new Rect(0,0,viewWidth,viewHeight);
				// Fully up and past frame 0: draw the whole frame, with the word at its normal
				// baseline.
				if(offsetY==0&&frameIndex!=0){
					srcRect.bottom=frames.get(0).getHeight();
					dstRect.top=0;
					canvas.drawBitmap(frames.get(frameIndex), srcRect, dstRect, paint);
					canvas.drawText(word, textX, textY, paint);
				}else{
					// Sliding: crop offsetY source pixels off the bottom and push the top down by
					// the scaled offset, so the image rises from the bottom edge. For example,
					// viewHeight 538 and offsetY 100 put the top at 200.
					int sy=(int)((offsetY)*viewHeight/269.0f);
					srcRect.bottom=frames.get(0).getHeight()-offsetY;
					dstRect.top=sy;
					canvas.drawBitmap(frames.get(0), srcRect, dstRect, paint);
					
					// The word moves with the image and is not drawn once sy reaches textY.
					if(sy<textY)
						canvas.drawText(word, textX,sy+textY, paint);
				}
			}else if(2==mode){
				// Each GIF frame is drawn from 46/269 of the height downward, then recycled after
				// one draw; TdishuGifTask supplies the next frame.
				if(gifFrame!=null){
					srcRect.bottom=gifFrame.getHeight();
					dstRect.top=(int)((46)*viewHeight/269.0f);
					canvas.drawBitmap(gifFrame, srcRect, dstRect, paint);
					gifFrame.recycle();
					gifFrame=null;
				}else{
					srcRect.bottom=frames.get(0).getHeight();
					dstRect.top=0;
					canvas.drawBitmap(frames.get(0), srcRect, dstRect, paint);
				}
				canvas.drawText(word, textX,textY, paint);
			}else if(3==mode) {
				srcRect.bottom=frames.get(0).getHeight();
				dstRect.top=0;
				canvas.drawBitmap(frames.get(0), srcRect, dstRect, paint);
				
				canvas.drawText(word, textX,textY, paint);
				if(gifFrame!=null){
					canvas.drawBitmap(gifFrame, srcRect, dstRect, paint);
					gifFrame.recycle();
					gifFrame=null;
				}
			}
		}else
			super.onDraw(canvas);
	}

	/**
	 * Re-layout is flagged only when frames are loaded.
	 */
	public void setWord(String word) {
		this.word=word;
		if(frames!=null&&frames.size()>=3)
			needsLayout=true;
	}
 
}
