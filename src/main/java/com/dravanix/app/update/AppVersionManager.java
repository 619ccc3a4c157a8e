/*
 * Runs the in-app update flow. checkUpdate hands an UpdateCheckListener to the update library, and
 * that listener opens showUpdateDialog when it gets update info. The dialog is a full-screen popup
 * laid out in design pixels scaled through createLayoutParams. Its OK button swaps in a
 * cancel-download button and passes a DownloadProgressListener on; that listener fills downloadBar
 * and closes the popup. The cancel button only closes the popup. updateWindow, downloadBar and
 * downloadCancelled are the state these listeners share with the manager.
 */
package com.dravanix.app.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.ResourceUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.ViewInflater;

import java.util.HashMap;

@SuppressLint("NewApi")
public class AppVersionManager {
	private static String TAG="AppVersionManager";
	Context context=null;
	PopupWindow updateWindow=null;
	ScreenUtils versionHelper=null;
	ProgressBar downloadBar=null;
	/** Set by the cancel-download button: the finished download is then not installed. */
	boolean downloadCancelled=false;
	private static boolean enableFlag=true;
	
	/**
	 * Configuration map from MyApplication; only its "description" entry is read here.
	 */
	HashMap<String,String> extraInfo=null;

	/**
	 * The context's application object must be a MyApplication, or the cast throws
	 * ClassCastException.
	 */
	public AppVersionManager(Context ctx){
		context=ctx;
		MyApplication app=(MyApplication) context.getApplicationContext();
		extraInfo =app.getConfigMap();
		versionHelper=ScreenUtils.create(context);
	}
	
	/**
	 * MATCH_PARENT and WRAP_CONTENT pass through unchanged; any other size is multiplied by
	 * getScale and truncated, so at scale 0.5 a width of 586 becomes 293. Margins go through
	 * scaleWidth and scaleHeight instead of getScale.
	 */
	public LinearLayout.LayoutParams createLayoutParams(int width,int height,int offsetX,int offsetY){
		int pw=width==ViewGroup.LayoutParams.MATCH_PARENT?ViewGroup.LayoutParams.MATCH_PARENT:(width==ViewGroup.LayoutParams.WRAP_CONTENT?ViewGroup.LayoutParams.WRAP_CONTENT:(int) (versionHelper.getScale()*width));
		int ph=height==ViewGroup.LayoutParams.MATCH_PARENT?ViewGroup.LayoutParams.MATCH_PARENT:(height==ViewGroup.LayoutParams.WRAP_CONTENT?ViewGroup.LayoutParams.WRAP_CONTENT:(int) (versionHelper.getScale()*height));
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pw,ph);
		params.leftMargin=(int) versionHelper.scaleWidth(offsetX);
		params.topMargin=(int) versionHelper.scaleHeight(offsetY);
		return params;
	}
	
	final void showUpdateDialog(AppUpdateInfo updateInfo){
		String updateTitle=ResourceUtils.getString(context, R.string.app_updata_title1);
		String updateInfoString=null;
		// A description entry is appended to the title, with each vertical bar turned into a line
		// break: "a|b" becomes two lines.
		if(extraInfo!=null&&extraInfo.get("description")!=null){
			updateInfoString=extraInfo.get("description");
			updateInfoString=updateInfoString.replaceAll("\\|", "\n");
			updateTitle+=updateInfoString;
		}
		View view = ViewInflater.inflate2(context, R.layout.activity_upgrade);
		updateWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		LinearLayout main_panel=(LinearLayout)view.findViewById(R.id.cancletask);
		main_panel.setLayoutParams(createLayoutParams(586, 385, 0, 0));
		LinearLayout title_panel=(LinearLayout) view.findViewById(R.id.part1);
		LinearLayout.LayoutParams title_panel_params=createLayoutParams(175, 48, 20, 15);
		title_panel_params.gravity=Gravity.CENTER_VERTICAL;
		title_panel.setLayoutParams(title_panel_params);
		
		LinearLayout cdetail_panel=(LinearLayout) view.findViewById(R.id.part2);
		LinearLayout.LayoutParams cdetail_panel_params=createLayoutParams(506, 102, 20, 40);
		
		cdetail_panel.setLayoutParams(cdetail_panel_params);
		TextView cdetail_content=(TextView) view.findViewById(R.id.update_content);
		// The drawable is decoded only to measure its height. The text size is divided by that
		// height over 23, rounded up. For a 46 px image scalePs is 2, so 20 px text at scale 1
		// becomes 10 px.
		Bitmap scaleBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.monitor_time);
		double scalePs=Math.ceil(scaleBmp.getHeight()/23.0f);
		
		// The unit is pixels, so the pixel size from getTextSize is reused without density being
		// applied again.
		cdetail_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) ((cdetail_content.getTextSize()*versionHelper.getScale())/scalePs));
		cdetail_content.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 102, 40, 0));
		cdetail_content.setText(updateTitle);
		
		LinearLayout pgbar_panel=(LinearLayout) view.findViewById(R.id.part3);
		LinearLayout.LayoutParams pgbar_panel_params=createLayoutParams(506, 25, 40, 20);
		pgbar_panel.setLayoutParams(pgbar_panel_params);
		
		
		downloadBar=(ProgressBar) view.findViewById(R.id.update_progress);
		LinearLayout.LayoutParams barPgParams=createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20, 0,0);
		// The side margins are replaced with 20 scaled design pixels, overwriting the 0 left
		// margin from createLayoutParams.
		barPgParams.leftMargin=(int) (20.0f*versionHelper.getScale());
		barPgParams.rightMargin=barPgParams.leftMargin;
		downloadBar.setLayoutParams(barPgParams);
		
		
		LinearLayout btns_panel=(LinearLayout) view.findViewById(R.id.part4);
		LinearLayout.LayoutParams btns_panel_params=createLayoutParams(506, 85, 40, 30);
		btns_panel.setLayoutParams(btns_panel_params);
		Button okButton=(Button) view.findViewById(R.id.bokpc);
		
		final Button cancelButton=(Button) view.findViewById(R.id.bcanclepc);
		final Button cancelDownButton=(Button) view.findViewById(R.id.bcancledownload);
		
		LinearLayout.LayoutParams okButtonParams=createLayoutParams(169, 67,55,0);
		LinearLayout.LayoutParams cancelButtonParams=createLayoutParams(169, 67,0,0);
		// Places the cancel button so that the pair sits symmetrically in the panel. At scale 1
		// the margin is 506 - (55 + 169) * 2 = 58.
		cancelButtonParams.leftMargin=btns_panel_params.width-(okButtonParams.leftMargin+cancelButtonParams.width)*2;
		
		LinearLayout.LayoutParams cancelDownButtonParams=createLayoutParams(169, 67,0,0);
		// Centres the cancel-download button: at scale 1, (506 - 169) / 2 = 168 with integer
		// division.
		cancelDownButtonParams.leftMargin=(btns_panel_params.width-cancelDownButtonParams.width)/2;
		okButton.setLayoutParams(okButtonParams);
		cancelButton.setLayoutParams(cancelButtonParams);
		cancelDownButton.setLayoutParams(cancelDownButtonParams);
		okButton.setOnClickListener(new DownloadClickListener(this,okButton,cancelButton,cancelDownButton,updateInfo));
		
		
		updateWindow.setOutsideTouchable(true);
		updateWindow.update();
		updateWindow.setTouchable(true);
		updateWindow.setFocusable(true);
		updateWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		cancelDownButton.setOnClickListener(new DownloadCancelListener(this));
		cancelButton.setOnClickListener(new UpdateCancelListener(this));		
	}



	/**
	 * The dialog never opens from this call itself, only later through the listener bound to this
	 * manager.
	 */
	public void checkUpdate(){
		com.baidu.autoupdatesdk.c.a(context, new UpdateCheckListener(this));
	}
}
