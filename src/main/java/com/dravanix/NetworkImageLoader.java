/*
 * Passes the queue and cache to super unchanged and overrides a(url, maxWidth, maxHeight) to build
 * a new b.b from those same three values.
 */
package com.dravanix;

import com.duowan.mobile.netroid.x;

public class NetworkImageLoader extends com.duowan.mobile.netroid.d.h {

	public NetworkImageLoader(x queue, com.duowan.mobile.netroid.d.l cache) {
		super(queue, cache);
	}

	@Override
	public com.duowan.mobile.netroid.b.b a(String url, int maxWidth, int maxHeight) {
		return new com.duowan.mobile.netroid.b.b(url, maxWidth, maxHeight);
	}

}
