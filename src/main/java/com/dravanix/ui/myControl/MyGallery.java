/*
 * Extends Gallery so that a zoomed MyImageView page can be panned by dragging before the Gallery
 * itself scrolls. onScroll chooses, per drag step, between moving the image matrix and passing the
 * step to Gallery, and records a pending page turn once a drag exceeds a quarter of the screen
 * width. onTouchEvent feeds an optional external GestureDetector, and on finger lift replays the
 * pending turn as a D-pad key and animates a zoomed image back against the screen edges.
 * selectedImage and pendingKeyCode are shared between the two methods.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.dravanix.common.utils.ScreenUtils;

public class MyGallery extends Gallery{

	private GestureDetector gestureDetector;
	MyImageView selectedImage;
	private int screenWidth = 0;
	private int screenHeight = 0;
	float[] matrixValues = new float[9];
	/**
	 * -1 means no turn pending; onScroll stores a D-pad key code and the ACTION_UP branch of
	 * onTouchEvent replays and clears it.
	 */
	int pendingKeyCode = -1;
	public MyGallery(Context context) {
		super(context);
	}
	public MyGallery(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		// This constructor and the two-argument one read the screen size; the one-argument one leaves both fields at 0.
		screenWidth = ScreenUtils.getInstance(context).getScreenWidth();
		screenHeight = ScreenUtils.getInstance(context).getScreenHeight();
	}
	public MyGallery(Context context,AttributeSet attrs){
		super(context,attrs);
		screenWidth = ScreenUtils.getInstance(context).getScreenWidth();
		screenHeight = ScreenUtils.getInstance(context).getScreenHeight();
		setOnTouchListener(new MyGalleryPinchListener(this));
	}
	private boolean isMovingRight(MotionEvent e1, MotionEvent e2){
		return e2.getX() > e1.getX();
	}
	private float horizontalDistance(MotionEvent e1, MotionEvent e2){
		return Math.abs(e2.getX() - e1.getX());
	}
	public void setDetector(GestureDetector gestureDetector){
		this.gestureDetector = gestureDetector;
	}
	
	/**
	 * Returns false without calling super, so a fling never moves the Gallery; page turns come
	 * only through pendingKeyCode.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		View view = getSelectedView();
		if(view instanceof MyImageView){
			float moveWidth = horizontalDistance(e1, e2);
			// On a 1080-pixel-wide screen the threshold is 270, so a 300-pixel drag to the right
			// marks KEYCODE_DPAD_LEFT.
			float slideDistance = screenWidth / 4.0f;
			if(isMovingRight(e1, e2) && moveWidth > slideDistance){
				pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			}else if(!isMovingRight(e1, e2) && moveWidth > slideDistance){
				pendingKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			selectedImage = (MyImageView) view;
			selectedImage.getImageMatrix().getValues(matrixValues);
			float bitmapWidth = selectedImage.getImageWidth();
			float bitmapHeight = selectedImage.getImageHeight();
			float currentWidth = selectedImage.getScale() * bitmapWidth;
			float currentHeight = selectedImage.getScale()*bitmapHeight;
			// The image counts as zoomed when its scaled width or height exceeds the screen;
			// otherwise every step goes straight to Gallery.
			if(((int)currentWidth > screenWidth) || ((int)currentHeight) > screenHeight){
				float wholeWidth = matrixValues[Matrix.MTRANS_X] + selectedImage.getScale()*selectedImage.getImageWidth();
				Rect r = new Rect();
				selectedImage.getGlobalVisibleRect(r);
				
				// GestureDetector reports distanceX as previous minus current x, so positive means
				// the finger moves left. The image pans only while its right part still lies off
				// screen; once its left edge is visible or its right edge is inside the screen,
				// the step goes to Gallery instead.
				if(distanceX > 0){
					if(r.left > 0 || wholeWidth < screenWidth){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						selectedImage.translate(-distanceX, -distanceY);
					}
				}else if(distanceX < 0){
						// Mirror rule for a rightward drag: once the right edge is visible or the
						// left edge has moved past zero, Gallery takes the step.
						if(r.right < screenWidth || matrixValues[Matrix.MTRANS_X] > 0){
							super.onScroll(e1, e2, distanceX, distanceY);
						}else{
							selectedImage.translate(-distanceX, -distanceY);
						}
				}
			}else{
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		}else{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		// Always returns false, whichever path handled the step.
		return false;
	}
	@Override 
    public boolean onTouchEvent(MotionEvent e) { 
		
		if(gestureDetector != null){
			gestureDetector.onTouchEvent(e);  
		}
        
        switch (e.getAction()) { 
        case MotionEvent.ACTION_UP:
        	 View view = getSelectedView();
        	 if(view instanceof MyImageView){
        		 if(pendingKeyCode != -1){
        			 // The turn is deferred to finger lift, so one drag turns at most one page
        			 // however far it goes.
        			 onKeyDown(pendingKeyCode,null);
        			 pendingKeyCode = -1;
        		 }
        		 selectedImage = (MyImageView) view;
        		 float bitmapWidth = selectedImage.getImageWidth();
     			 float bitmapHeight = selectedImage.getImageHeight();
     			 float currentWidth = selectedImage.getScale() * bitmapWidth;
     			 float currentHeight = selectedImage.getScale()*bitmapHeight;
     			 if(((int)currentWidth > screenWidth) || ((int)currentHeight) > screenHeight){
     				 float[] values = new float[9];   
     				 selectedImage.getImageMatrix().getValues(values);
     				 float currentTop = values[Matrix.MTRANS_Y];   
     			     // Example: screenHeight 1920, scaled height 2400 and top -600 give bottom
     			     // 1800, so the image is moved down 120 pixels over 200 ms.
     			     float currentBottom = currentTop + (currentHeight); 
     			     //如果image的上端超出范围    
     			     if (currentTop < 0 && currentBottom < screenHeight)    
     			     {	   
     			          //调整图片使底部与View边缘对齐    
     			    	 selectedImage.animateTranslateY(screenHeight - currentBottom, 200);
     			     }   
     			    
     			     //如果image底端超出范围   
     			     if (currentTop > 0 && currentBottom > screenHeight){    
     			         //调整图片使顶部与View边缘对齐    
     			    	 selectedImage.animateTranslateY((float) -currentTop, 200); 
     			     }    
     			     
     			      // Same rule horizontally: width 1080, scaled width 1500 and left -500 give
     			      // right 1000, so the image moves right by 80.
     			      float currentLeft = values[Matrix.MTRANS_X];   
     			      float currentRight = currentLeft + (currentWidth);   
     			     //如果image的左端超出范围，调整图片使右边与View边缘对齐   
     			     if (currentLeft < 0 && (currentRight < screenWidth))   
     			     {    
     			    	 selectedImage.animateTranslateX((float) (screenWidth - currentRight), 200);    
     			     } 
     			     //如果image的右端超出范围，调整图片使左边与View边缘对齐    
     			     if(currentLeft > 0 && (currentRight > screenWidth))   
     			     {    
     			    	 selectedImage.animateTranslateX((float) (- currentLeft), 200); 
     			     }  
     			   
     			 }	
        	 }
           break; 
        }
        // Every event still reaches Gallery after the handling above.
        return  super.onTouchEvent(e); 
    }

}
