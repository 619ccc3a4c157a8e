package com.dravanix;

import android.os.Bundle;

import com.dravanix.app.coverflow.ImageCache;

/**
 * Base of the study desk: keeps the app's image pack (ResData5.zpf) open while the screen lives.
 */
public class BmpInResDataActivity extends BaseActivity {

	/** Images of the pack by name; a missing pack gives null images. */
	public ImageCache resData = null;
	/** Set once the screen has been paused. */
	public boolean wasPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resData = new ImageCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = true;
	}

	@Override
	protected void onDestroy() {
		resData.close();
		super.onDestroy();
	}
}
