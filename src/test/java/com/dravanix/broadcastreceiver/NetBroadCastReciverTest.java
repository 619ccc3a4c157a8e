/*
 * Sends connectivity broadcasts to the app and reads what the NetBroadCastReciver receiver logged:
 * one line for each connectivity change, in the order sent, and nothing for a wifi state change.
 */
package com.dravanix.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's connectivity receiver, reached by the system's broadcast once the app runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetBroadCastReciverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The intent carries a wifi NetworkInfo in the given state, marked available; idling the main
	 * looper delivers the broadcast before the next one is sent.
	 */
	private void networkChanged(NetworkInfo.State state) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityChangeLogsWhetherTheNetworkIsConnected() {
		networkChanged(NetworkInfo.State.CONNECTED);
		networkChanged(NetworkInfo.State.DISCONNECTED);
		// A wifi switch is taken and says nothing.
		app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> said = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetBroadCastReciver")) {
			said.add(item.msg);
		}
		// Comparing whole lists also checks that there are exactly two lines and that they come in
		// the order the broadcasts were sent.
		assertEquals(List.of("Network is good", "Network is bad"), said);
	}
}
