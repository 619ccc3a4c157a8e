/*
 * Builds a horizontal selector: left and right arrow images around a HorizontalScrollView that
 * holds one coloured TextView label per string given to setAdapter. The selected index is kept in
 * preferences under KEY_CURRENT_INDEX rather than only in a field. handleArrowKey reads that
 * index, scrolls one label width with wrap-around, writes the index back and calls the
 * ActionCallback. On the first layout pass the strip scrolls to the stored index. Click and touch
 * listeners for the arrows are separate classes that receive this view.
 */
package com.dravanix.ui.myControl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;

public class LRNavigationView extends LinearLayout{
	
	/**
	 * Unscaled pixel size: setAdapter multiplies it by the screen scale ratio, so setFontSize only
	 * affects labels created after it is called.
	 */
	private int font_size = 30;
	private LinearLayout containtViews;
	protected double heightScale;
	private Context context;
	public LRNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		displayUtils = ScreenUtils.getInstance(this.context);
		// The order matters. initLayout inflates rootLayout, initViews looks up the arrows and the
		// scroll view inside rootLayout, and the last two steps use those fields.
		initLayout(context);
		initViews();
		initTouchAndWidths(attrs);
		setListeners();
	}
	
	
	
	private void initLayout(Context context) {		
		rootLayout = (LinearLayout) ViewInflater.inflate2(this.context, R.layout.lrnavigationview);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(rootLayout, lp);
		Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.monitor_time);
		int height = bit.getHeight();
		// Worked example: a monitor_time bitmap 46 pixels high gives ceil(46 / 23.0) = 2.0.
		heightScale = Math.ceil(height / 23.0F);	
	}
	/**
	 * Assumes every label is as wide as the first, which setAdapter guarantees by giving all
	 * labels the same width; stored index 2 with 200-pixel labels scrolls to x = 400.
	 */
	private void scrollToCurrent(){
		if(containtViews != null){
			int currentIndex = PrefsUtils.getInt(context, PrefsUtils.KEY_CURRENT_INDEX);
			if(containtViews.getChildAt(0) != null){
				int labelWidth = containtViews.getChildAt(0).getWidth();
				scrollView.smoothScrollTo(currentIndex*labelWidth,scrollView.getScrollY());
			}
		}
	}
	private void setListeners() {
		leftImage.setOnClickListener(new LRNavigationFirstClickListener(this));
		rightImage.setOnClickListener(new LRNavigationSecondClickListener(this));
		leftImage.setVisibility(View.VISIBLE);
	}

	
	ScreenUtils displayUtils;
	private LinearLayout rootLayout;
	/**
	 * Makes the view focusable even in touch mode and requests focus; since rightImage is passed
	 * after leftImage, its request is the last one made.
	 */
	private void setViewFocuse(View v){
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();
	}
	void initViews(){	
		leftImage = (ImageView) rootLayout.findViewById(R.id.left);
		rightImage = (ImageView) rootLayout.findViewById(R.id.right);
		setViewFocuse(leftImage);
		setViewFocuse(rightImage);
		// These casts require a BaseActivity context; inflating this view with any other Context
		// throws ClassCastException here.
		ClickSoundHelper.bindClickSound(leftImage, R.raw.clickselect, (BaseActivity)context);
		ClickSoundHelper.bindClickSound(rightImage, R.raw.clickselect, (BaseActivity)context);
		
		((BaseActivity)context).loadSound(R.raw.clickselect, 0);
		leftImage.setBackgroundResource(R.drawable.left);
		rightImage.setBackgroundResource(R.drawable.right);
		leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
		rightImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		containtViews = (LinearLayout) rootLayout.findViewById(R.id.gvContaint);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)displayUtils.scale(286), (int)displayUtils.scale(64));
		containtViews.setLayoutParams(lp);
		scrollView = (HorizontalScrollView) rootLayout.findViewById(R.id.scrollview);
		// Keeps the scroll view out of focus so that focus stays on the arrow images set up above.
		scrollView.setFocusable(false);
	}
	private String[] containtText;
	int currentIndex = 0;
	private HorizontalScrollView scrollView;
	/**
	 * setAdapter and setNavigationListenter must run first, because containtText, the first label
	 * and navigationListener are used without checks. Any arrowValue other than FOCUS_LEFT or
	 * FOCUS_RIGHT changes nothing and sends no callback.
	 */
	void handleArrowKey(int arrowValue){
		currentIndex = PrefsUtils.getInt(context, PrefsUtils.KEY_CURRENT_INDEX);
		int scrollX = scrollView.getScrollX();
		
		if(arrowValue == View.FOCUS_RIGHT){
			scrollView.arrowScroll(View.FOCUS_RIGHT);
			if(currentIndex < containtText.length - 1){
				scrollView.smoothScrollTo(scrollX+containtViews.getChildAt(0).getWidth(), scrollView.getScrollY());
				currentIndex++;
			}else if(currentIndex == containtText.length - 1){
				// wrap around to the first item
				scrollView.smoothScrollTo(scrollX-currentIndex*containtViews.getChildAt(0).getWidth(), scrollView.getScrollY());
				// With 4 labels 200 pixels wide at index 3, the target is scrollX - 600, the start
				// of the first label.
				currentIndex = 0;
			}
			PrefsUtils.putInt(context, PrefsUtils.KEY_CURRENT_INDEX, currentIndex);
			this.navigationListener.onCompleted();
		}else if(arrowValue == View.FOCUS_LEFT){
			scrollView.arrowScroll(View.FOCUS_LEFT);
			if(currentIndex > 0){
				scrollView.smoothScrollTo(scrollX-containtViews.getChildAt(0).getWidth(), scrollView.getScrollY());
				currentIndex--;
			}else if(currentIndex == 0){
				// wrap around to the last item
				currentIndex = containtText.length - 1;
				// Mirror case: from index 0 with 4 labels of 200 pixels, the index becomes 3 and
				// the target is scrollX + 600.
				scrollView.smoothScrollTo(scrollX + currentIndex*containtViews.getChildAt(0).getWidth(), scrollView.getScrollY());
			}
			PrefsUtils.putInt(context, PrefsUtils.KEY_CURRENT_INDEX, currentIndex);
			this.navigationListener.onCompleted();
		}
	}
	
	ImageView leftImage;
	ImageView rightImage;
	/**
	 * Overrides the arrow widths to 63 and the scroll view width to 162 scaled units by editing
	 * the params already set on the inflated views.
	 */
	@SuppressLint("Recycle")
	void initTouchAndWidths(AttributeSet attrs){
		leftImage.setOnTouchListener(new LRNavigationLeftTouchListener(this));
		rightImage.setOnTouchListener(new LRNavigationRightTouchListener(this));

		int imageWidth = (int) displayUtils.scale(63);
		int navigationWidth = (int) displayUtils.scale(162f);

		leftImage.getLayoutParams().width = imageWidth;
		rightImage.getLayoutParams().width = imageWidth;
		scrollView.getLayoutParams().width = navigationWidth;
	}

	public LinearLayout getContaintViews(){
		return containtViews;
	}

	public View getLeftView(){
		return leftImage;
	}

	public View getRightView(){
		return rightImage;
	}
	private int layout = 0;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Child widths are zero until layout, so the stored index is restored here; the counter
		// makes it happen only on the first pass so later layouts do not pull the strip back.
		if(layout == 0){
			scrollToCurrent();
			layout++;
		}
		
	}
	/**
	 * Appends one centred, non-focusable label per string, tagged with its position; a second call
	 * adds to the existing labels rather than replacing them. The kept array sets the index bounds
	 * that handleArrowKey uses.
	 */
	public void setAdapter(String[] someArray){
		containtText = someArray;		

		int tvWidth =(int) displayUtils.scaleWidth(162);
		int tvHeight =(int) displayUtils.scale(64);
		for(int i=0;i<someArray.length;i++){
			TextView tv = new TextView(context);
			tv.setFocusable(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * displayUtils.getScaleRatio());
			tv.setTextColor(0xffffffff);
			tv.setText(someArray[i]);
			tv.setClickable(true);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(0xff1a94c5);
			tv.setTag(i);
			tv.setLayoutParams(new AbsListView.LayoutParams(tvWidth, tvHeight));
			containtViews.addView(tv);
			
		}
	}
	
	
	public void setFontSize(int size){
		this.font_size = size;
	}

	private ActionCallback navigationListener;
	public void setLeftImageResource(int i){
		leftImage.setImageResource(i);
	}
	public void setNavigationListenter(ActionCallback navigationListenter){
		this.navigationListener = navigationListenter;
	}
	public void setRightImageResource(int i){
		rightImage.setImageResource(i);
	}
}
