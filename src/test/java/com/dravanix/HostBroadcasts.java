package com.dravanix;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's broadcasts as a device sends them (robolectric.properties names it): the intent is
 * copied when it is sent, so a receiver gets it as it was then. Robolectric hands the sender's own
 * object to the receivers later, so an intent that the sender changes and sends again (as
 * DownloadManager does with its one progress intent) reached every receiver as last changed.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent, String receiverPermission) {
		super.sendBroadcast(new Intent(intent), receiverPermission);
	}
}
