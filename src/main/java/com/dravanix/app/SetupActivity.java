/*
 * Collects a learner's name and class on first setup, lays every widget out from fixed design
 * coordinates scaled by DensityUtils, and stores the result. onCreate builds a six-slot focus
 * ring: the name field, the four even-indexed class radios and the enter button. onKeyDown walks
 * that ring with the D-pad, and the first navigation key also reveals the focus highlight images
 * and attaches the focus listener. The enter button's onClick inserts the user row through
 * StudyProvider, launches the study action, writes cfg INT=1 and finishes. The class choice
 * survives between onPause and the next onCreate through the ClassSelect preference.
 */
package com.dravanix.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.common.utils.DensityUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.LabelInfo;
import com.dravanix.external.ZoomTransitionHelper;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.sound.ClickSoundHelper;

public class SetupActivity extends BaseActivity {
	/**
	 * Global focus highlight views, looked up in hideFocusImages; onKeyDown dereferences them, so
	 * hideFocusImages must run before any key arrives.
	 */
	ImageView floatImage,focusImage,shadowImage;
	GifImageView animPlayer;
	View enterButton;
	
	/**
	 * Child index of the radio group restored from ClassSelect and written back in onPause;
	 * classIndex is half of it, since the children alternate radio and label.
	 */
	int selectedClass=0;
	int classIndex=0;
	
	Handler handler=new SetupHandler(this);

	// The D-pad ring over the form: the name, the four class radios and the enter button.
	View[] focusViews;
	/**
	 * Ring slot that currently holds D-pad focus; it starts at 0, the name field.
	 */
	int focusIndex=0;

	void initFocusViews(int count){
		focusViews=new View[count];
	}

	void focusNext(){
		// Wraps forward, so with six slots, 5 becomes 0.
		focusIndex=(focusIndex+1)%focusViews.length;
	}

	void focusPrevious(){
		// Adds the length before subtracting so the operand never goes negative: 0 becomes
		// (0+6-1)%6 = 5 rather than -1.
		focusIndex=(focusIndex+focusViews.length-1)%focusViews.length;
	}

	void clickView(View v){
		v.performClick();
	}
	
	/**
	 * Maps the LabelInfo fields onto user-table columns: label to name, count to class, hint to
	 * school.
	 */
	private void saveStudent(Context c,LabelInfo student){
		ContentValues cv=new ContentValues();
		cv.put("name", student.label);
		cv.put("class", student.count);
		cv.put("school", student.hint);
		c.getContentResolver().insert(StudyProvider.userInfoUri, cv);
	}

	
	private void hideFocusImages(){
		// Caches the three highlight views for onKeyDown and hides them until the user first
		// presses a navigation key.
		floatImage=(ImageView)findViewById(R.id.global_imageView_float);
		shadowImage=(ImageView)findViewById(R.id.global_imageView_shadow);
		focusImage=(ImageView)findViewById(R.id.global_imageView_focus);
		floatImage.setVisibility(View.INVISIBLE);
		shadowImage.setVisibility(View.INVISIBLE);
		focusImage.setVisibility(View.INVISIBLE);
		
	}


	

	@Override
	public android.widget.FrameLayout.LayoutParams createLayoutParams(int width,int height,int left,int top)
	{
		int w,h;
		// MATCH_PARENT and WRAP_CONTENT pass through unscaled; any other size is multiplied by the
		// density scale and truncated, e.g. 579 at scale 1.5 gives 868.
		if (width==FrameLayout.LayoutParams.MATCH_PARENT)
			w=FrameLayout.LayoutParams.MATCH_PARENT;
		else if (width == FrameLayout.LayoutParams.WRAP_CONTENT)
			w = FrameLayout.LayoutParams.WRAP_CONTENT;
		else w=(int)(width*DensityUtils.getScale());
		if (height==FrameLayout.LayoutParams.MATCH_PARENT)
			h=FrameLayout.LayoutParams.MATCH_PARENT;
		else
		if (height==FrameLayout.LayoutParams.WRAP_CONTENT)
			h=FrameLayout.LayoutParams.WRAP_CONTENT;
		else
			h=(int)(height*DensityUtils.getScale());
		FrameLayout.LayoutParams ll=new FrameLayout.LayoutParams(w,h);
		// Margins are scaled per axis by scaleX and scaleY rather than by getScale().
		ll.leftMargin=(int)DensityUtils.scaleX(left);
		ll.topMargin=(int)DensityUtils.scaleY(top);
		return ll;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.ibEnter)
		{
			// The stored class is classIndex, the pair number, not the raw child index, and school
			// is always empty.
			LabelInfo student=new LabelInfo();
			student.label=((EditText)findViewById(R.id.etName)).getText().toString();
			student.count=classIndex;
			student.hint="";
			saveStudent(this, student);
			startActivity(new Intent("android.intent.action.DRAVANIX.STUDY"));
			// The cfg INT value of 1 written here is what StartupActivity.isFirstRun tests; commit
			// writes synchronously before finish runs.
			SharedPreferences prefs=getSharedPreferences("cfg", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("INT",1);
			editor.commit();
			finish();
		}
	}

	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);	
		
		hideFocusImages();
		

		initFocusViews(6);
		
		
		((TextView)findViewById(R.id.labWelcome)).setLayoutParams(createLayoutParams(579,38,99,91));		
		findViewById(R.id.labWelcomeLine).setLayoutParams(createLayoutParams(579,5,99,135));
		
		findViewById(R.id.lbNameIcon).setLayoutParams(createLayoutParams(150,47,126,240));
		findViewById(R.id.lbNameIcon).requestFocus();
		
		findViewById(R.id.etName).setLayoutParams(createLayoutParams(352,67,305,227));
		// The name field requests focus after lbNameIcon, so it ends up focused, matching
		// focusIndex 0.
		findViewById(R.id.etName).requestFocus();
		
	
		// Slot 0 of the ring; slots 1 to 4 are filled in the radio loop and slot 5 with the enter
		// button.
		focusViews[0]=findViewById(R.id.etName);
		findViewById(R.id.lbClassIcon).setLayoutParams(createLayoutParams(143,42,132,398));
		
		RelativeLayout rg=(RelativeLayout)findViewById(R.id.rgClass);
		rg.setLayoutParams(createLayoutParams(366, 161, 314, 401));
		
		selectedClass=PrefsUtils.getInt(this, "ClassSelect");
		// Integer division maps a child index to its pair: 4 and 5 both give class 2.
		classIndex=selectedClass/2;
		
		for (int c=0;c<rg.getChildCount();c++)
		{
			View child=rg.getChildAt(c);
			child.setTag(c);
			ClickSoundHelper.bindClickSound(child, R.raw.clickselect, this);
			// The pressed background marks the child whose index equals the saved selection.
			if (selectedClass==c) child.setBackgroundResource(R.drawable.radiobtn_press);
			if ((c&1)==0)
			{				
				// Even children are the radios, and their position arguments form a two-by-two
				// grid: c=0 at (0,0), 2 at (200,0), 4 at (0,100), 6 at (200,100).
				ViewGroup.LayoutParams lp=getRelativeLayoutParams(34, 34, ((c%4==0)?0:200), (c/2>1)?100:0);
				
				child.setLayoutParams(lp);
				child.setOnClickListener(new SetupRadioClickListener(this));
				// Only even children join the ring, in child order.
				if (c==0) focusViews[1]=child;
				if (c==2) focusViews[2]=child;
				if (c==4) focusViews[3]=child;
				if (c==6) focusViews[4]=child;
			}
			else
			{
				// Odd children sit 40 px right of their radio: c=1 at (40,0), 3 at (240,0), 5 at
				// (40,100), 7 at (240,100); for c=5, ceil(5/3.0)=2 selects the lower row.
				child.setLayoutParams(getRelativeLayoutParams(82, 37, (c%4>1?240:40), Math.ceil(c/3D)>1?100:0));
				child.setOnClickListener(new SetupRadioPreviousClickListener(this));
			}
		
		}
		
		
		
		
		
		// width, height, x, y of the logo; index 4 receives the centred left margin
		int data[]=new int[5];
		data[0]=394;
		data[1]=56;
		data[2]=0;
		data[3]=610;
		float logoWidth= data[0]*DensityUtils.getScale();
		// Centres the scaled logo: a 1920 px screen at scale 1.5 gives (1920-591)/2 = 664. This
		// replaces the left margin createLayoutParams derived from data[2].
		data[4]=((int)((DensityUtils.getScreenWidth()-logoWidth)/2));	
		ImageView img=(ImageView)findViewById(R.id.ivstartuplogo);
		FrameLayout.LayoutParams logoParams=createLayoutParams(data[0], data[1], data[2], data[3]);
		logoParams.leftMargin=data[4];
		img.setLayoutParams(logoParams);
		
		findViewById(R.id.lbImage).setLayoutParams(createLayoutParams(115, 38, 780, 146));
		ImageView photoView=(ImageView)findViewById(R.id.ibPhoto);
		photoView.setLayoutParams(createLayoutParams(285,450,860,163));
		enterButton=findViewById(R.id.ibEnter);
		enterButton.setLayoutParams(createLayoutParams(164, 84, 1016, 630));
		enterButton.setOnClickListener(this);
		focusViews[5]=enterButton;
		
		// The animation reports to handler, the SetupHandler bound to this activity.
		animPlayer=new GifImageView(this,"hello.zaf");
		animPlayer.setTargetView(photoView);
		animPlayer.setCallback(handler);
		animPlayer.playStream();
		
		ClickSoundHelper.bindClickSound(enterButton, R.raw.clickenter, this);
		
		EditText nameEdit=(EditText)findViewById(R.id.etName);
		float textSize=nameEdit.getTextSize();
		nameEdit.setPadding((int)(20*DensityUtils.getScale()), 0, 0, 0);	
		// The size is set in pixels, so the field's current pixel size is multiplied by the
		// density scale and divided by textScaleBase.
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize*DensityUtils.getScale()/textScaleBase));
							
	}

	

	@Override
	protected void onDestroy() {
		// ZoomTransitionHelper is reset before the base teardown.
		ZoomTransitionHelper.reset();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK)		
		{
			// Back returns false without reaching super, so the base class never starts its Back
			// handling from this press.
			return false;			
		}
		
	    if (KeyEvent.KEYCODE_DPAD_LEFT==keyCode || KeyEvent.KEYCODE_DPAD_UP==keyCode
	    		|| KeyEvent.KEYCODE_DPAD_RIGHT==keyCode || KeyEvent.KEYCODE_DPAD_DOWN==keyCode
	    		|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
	    {
			// Runs for every navigation or select key, so the highlights are shown again and a new
			// SetupFocusListener is attached on each press.
			floatImage.setVisibility(View.VISIBLE);
			shadowImage.setVisibility(View.VISIBLE);
			focusImage.setVisibility(View.VISIBLE);
				
			OnFocusChangeListener focusListener=new SetupFocusListener(this);
			View nameView=findViewById(R.id.etName);
			nameView.setOnFocusChangeListener(focusListener);
			enterButton.setOnFocusChangeListener(focusListener);
			RelativeLayout rg=(RelativeLayout)findViewById(R.id.rgClass);
			for (int d=0;d<rg.getChildCount();d++)
			{
				View child=rg.getChildAt(d);
				// Only the radios, the even children, get the listener, matching the ring.
				if ((d&1)==0)
				{
					child.setOnFocusChangeListener(focusListener);
				}
			}
			
		}
	    
	    if (KeyEvent.KEYCODE_DPAD_LEFT==keyCode || KeyEvent.KEYCODE_DPAD_UP==keyCode)
        {
      		focusPrevious();
      		// Focus moves by ring slot, not by on-screen direction: left and up both step back one
      		// slot.
      		focusViews[focusIndex].requestFocus();
			handled=true;
        }
        else
        	if (KeyEvent.KEYCODE_DPAD_RIGHT==keyCode || KeyEvent.KEYCODE_DPAD_DOWN==keyCode)
    	    {
        		focusNext();
        		focusViews[focusIndex].requestFocus();
				focusViews[focusIndex].setAlpha(1.0F);
				handled=true;
    	    }
        	else
        		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
    	        	// The click is delivered only when isRapidClick(1000) returns true; otherwise
    	        	// handled stays false.
    	        	if(ImageUtils.isRapidClick(1000)) {
    	        		clickView(focusViews[focusIndex]);
    	        		handled=true;
    	        	}
    	        }	        	
	   
	    // Keys not consumed above, including a select press refused by isRapidClick, go to the
	    // base activity.
	    if (!handled)
	    	handled=super.onKeyDown(keyCode, event);
	    return (handled);

	    }




	@Override
	protected void onPause() {
		super.onPause();
		// Saves the selection under the key onCreate reads back.
		PrefsUtils.putInt(this, "ClassSelect", selectedClass);
	}
}
