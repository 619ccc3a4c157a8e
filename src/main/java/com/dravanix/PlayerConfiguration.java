/*
 * Gives the player base configuration null for the download path and for both the caching and
 * cached activity classes. The application reference is stored at construction.
 */
package com.dravanix;

import android.app.Activity;
import android.content.Context;

import com.youku.player.YoukuPlayerBaseConfiguration;

class PlayerConfiguration extends YoukuPlayerBaseConfiguration {
	final MyApplication application;

	PlayerConfiguration(MyApplication application, Context context) {
		super(context);
		this.application = application;
	}

	@Override
	public String configDownloadPath() {
		return null;
	}

	@Override
	public Class<? extends Activity> getCachingActivityClass() {
		return null;
	}

	@Override
	public Class<? extends Activity> getCachedActivityClass() {
		return null;
	}

}
