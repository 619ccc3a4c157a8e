/*
 * Builds one cover item as a fixed-size frame that stacks a cover image, a download icon and a
 * progress group made of a background, a percentage text and a horizontal bar. All sizes derive
 * from a base design size multiplied by the ScreenUtils scale. The order of addView sets the
 * drawing order, so later children draw on top. At first only the cover and the download icon are
 * visible; the getters let other classes toggle and update the rest.
 */
package com.dravanix.app.coverflow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.ScreenUtils;

/**
 * CoverFlow item view: cover image, download icon and download progress.
 */
class CoverFlowItemView extends FrameLayout {

	private TextView statusText;
	private ImageView coverImage;
	private ProgressBar progressBar;
	private ImageView progressBackground;
	private ImageView downloadIcon;
	
	CoverFlowItemView(Context context) {
		super(context);
		
        ScreenUtils screenUtils = ScreenUtils.getInstance(context);
        // Scales the 397x423 base size; for example, rat = 0.5 gives a 198x211 px frame.
        float rat = screenUtils.getScale();
        
		Gallery.LayoutParams lyp = new Gallery.LayoutParams((int)(397*rat), (int)(423*rat));
		this.setLayoutParams(lyp);
		statusText = new TextView(context);
		coverImage = new ImageView(context);
		progressBackground = new ImageView(context);
		downloadIcon = new ImageView(context);
		progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
		coverImage.setLayoutParams(lyp);
		// The bar is half the frame width and 20*rat tall. At rat = 1 the width is 198 and the
		// left margin is (397-198)*3/10 = 59.
		LayoutParams pbLP = new LayoutParams(lyp.width*2/4, (int)(rat*20));
        pbLP.leftMargin = (lyp.width-pbLP.width)*3/10;
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.download_progressbar));
        progressBar.setMax(100);

        // The background is 8/10 of the width and 50*rat tall. Its top is 1.6 of its height above
        // the frame bottom: 423 - 80 = 343 at rat = 1.
        LayoutParams backgroundLP = new LayoutParams(lyp.width*8/10, (int)(rat*50));
        backgroundLP.leftMargin = (lyp.width-pbLP.width)*2/10;
        backgroundLP.topMargin = (int)(getLayoutParams().height-backgroundLP.height*1.6);
        
        // Centres the bar vertically inside the background: 343 + (50-20)/2 = 358 at rat = 1.
        pbLP.topMargin = backgroundLP.topMargin
        	+ (backgroundLP.height - pbLP.height)*1/2;
        
        progressBar.setLayoutParams(pbLP);

		LayoutParams textLP = new LayoutParams(lyp.width*1/5, (int)(rat*50));
		// Places the text to the right of the bar: (397-198)*1.32 = 262 px at rat = 1.
		textLP.leftMargin = (int)((lyp.width-pbLP.width)*1.32);
		textLP.topMargin = (int)(getLayoutParams().height-backgroundLP.height*1.6);
		statusText.setLayoutParams(textLP);
		statusText.setText(R.string.coverflowitem_downloading);
		statusText.setTextColor(Color.WHITE);
		// The text size is given in pixels, as half the text box height, so it follows the same
		// scale.
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLP.height*1/2);
		statusText.setGravity(Gravity.CENTER);

		progressBackground.setBackgroundColor(Color.BLACK);
		progressBackground.setLayoutParams(backgroundLP);
		progressBackground.setBackgroundResource(R.drawable.hanzi_bg_pb_bg);		

		LayoutParams downloadLP = new LayoutParams((int)(107*rat), (int)(107*rat));
		downloadLP.leftMargin = (lyp.width-downloadLP.width)/2;
		// Aligns the icon's bottom edge with the background's bottom edge: 343 + (50-107) = 286 at
		// rat = 1.
		downloadLP.topMargin = backgroundLP.topMargin+( backgroundLP.height-downloadLP.height);
		downloadIcon.setLayoutParams(downloadLP);
		downloadIcon.setBackgroundResource(R.drawable.hanzi_bg_can_download);
		
		coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		coverImage.setAdjustViewBounds(true);
		
		downloadIcon.setVisibility(View.VISIBLE);
		progressBackground.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);

		// The download icon and the progress group draw over the cover because they are added
		// after it.
		addView(coverImage);
		addView(downloadIcon);
		addView(progressBackground);
		addView(statusText);
		addView(progressBar);
	}


	/**
	 * Each getter returns the instance created in the constructor; callers change its visibility
	 * and content directly.
	 */
	public TextView getStatusText() {
		return statusText;
	}


	public ImageView getCoverImage() {
		return coverImage;
	}


	public ProgressBar getProgressBar() {
		return progressBar;
	}


	public ImageView getProgressBackground() {
		return progressBackground;
	}


	public ImageView getDownloadIcon() {
		return downloadIcon;
	}
	
}
