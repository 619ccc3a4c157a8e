/*
 * Logs whether the device's network is connected when a connectivity broadcast arrives. onReceive
 * tests the intent action twice, once for Wi-Fi state changes and once for connectivity changes. A
 * broadcast carries one action, so at most one branch runs for it.
 */
package com.dravanix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetBroadCastReciver extends BroadcastReceiver{
    private static String logTag = "NetBroadCastReciver";
    public NetBroadCastReciver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
        	  // A Wi-Fi broadcast without the state extra yields the default 0 here.
        	  int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        	  switch (wifiStatus) {
              case WifiManager.WIFI_STATE_DISABLING:
                  break;
              case WifiManager.WIFI_STATE_DISABLED:
                  break;
              case WifiManager.WIFI_STATE_ENABLING:
                  break;
              case WifiManager.WIFI_STATE_ENABLED:
                  break;
              case WifiManager.WIFI_STATE_UNKNOWN:
                  break;
              }
		}
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      	NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      	// Every state other than CONNECTED is logged as bad, including one still connecting.
      	if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
      		Log.e(logTag, "Network is good");
      	}else {
      		Log.e(logTag, "Network is bad");
		}
		}
  }
}
