/*
 * Plays a video on a landscape-only screen using the Youku player library. onCreate builds a
 * full-size RelativeLayout holding a YoukuPlayerView, creates a YoukuPlayerManager for this
 * activity and initializes the view with it; the video id comes from the vid extra. Lifecycle
 * callbacks, back presses and low-memory events are forwarded to the manager: before super for
 * back, pause, destroy and low memory, and after super for start, resume and stop.
 */
package com.dravanix.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;

public class TyoukuVideoActivity extends Activity
{
	private YoukuPlayerView playerView;
	private YoukuBasePlayerManager playerManager;
	String videoId;
	YoukuPlayer player;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden while the player is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)	{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		videoId=this.getIntent().getStringExtra("vid");	
		playerManager=new YoukuPlayerManager(this,this);
		playerManager.onCreate();
		playerManager.setOrientionDisable();
		RelativeLayout relativeLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams llp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(llp);
		setContentView(relativeLayout);
		playerView = new YoukuPlayerView(this);
		playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout.addView(playerView);
		RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// The same match-parent params serve both small and full screen, so the player fills the
		// layout in either mode.
		playerView.setSmallScreenLayoutParams(playerParams);
		playerView.setFullScreenLayoutParams(playerParams);
		playerView.initialize(playerManager);	
	}

    @Override
	public void onBackPressed() {
		if (playerManager != null) {
			playerManager.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If the device still reports portrait, landscape is requested again so the player stays
		// sideways.
		if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}	

	@Override
	protected void onDestroy() {
		if (playerManager != null) {
			playerManager.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (playerManager != null) {
			playerManager.onLowMemory();
		}
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		if (playerManager != null) {
			playerManager.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playerManager != null) {
			playerManager.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (playerManager != null) {
			playerManager.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playerManager != null) {
			playerManager.onStop();
		}
	}
	
}
