/*
 * Keeps a single engine for the whole process and, while it exists, a broadcast receiver for
 * connectivity changes. engine() creates the engine on first use and starts listening;
 * ignoreConnectivity turns listening off or on; onReceive records the network type and tells the
 * registered listener whether the network is online. All of this lives in static fields, so every
 * caller shares the same engine, receiver and listener.
 */
package com.Telvirix.BridgePlus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bridge.Global_variable;

import org.obvelia.sipua.ObveliaEngine;
import org.obvelia.sipua.listener.ConnectivityStateListner;

/** Holds the one engine and passes connectivity changes on to the listener. */
public class Receiver extends BroadcastReceiver {

	public static Context mContext;
	public static ObveliaEngine mObveliaEngine;
	private static Receiver mReceiver;
	private static ConnectivityStateListner mListener;

	public static synchronized ObveliaEngine engine(Context context) {
		// The application context is kept rather than the caller's, so an activity is not held
		// after it finishes.
		mContext = context.getApplicationContext();
		if (mObveliaEngine == null) {
			mObveliaEngine = new ObveliaEngine(mContext);
			// Listening starts only when a new engine is made, so repeated engine() calls never
			// register the receiver twice.
			ignoreConnectivity(false);
		}
		return mObveliaEngine;
	}

	/** true stops listening to connectivity changes, false starts. */
	public static void ignoreConnectivity(boolean ignore) {
		// Relies on mContext set by an earlier engine() call; with ignore true and no receiver, it
		// only clears the field.
		if (ignore) {
			if (mReceiver != null)
				mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		} else if (mReceiver == null) {
			mReceiver = new Receiver();
			mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static void setConnetivityStateListner(ConnectivityStateListner listener) {
		mListener = listener;
	}

	/** Sends the tunnel close probe (type 9) to the current tunnel server. */
	public static void TerminateSession() throws PackageManager.NameNotFoundException {
		Global_variable.Send_probe_request(Global_variable.create_tunnel_probe_string(9, 0),
				Global_variable.Current_CounterTunnel_server_IP_Port);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives an empty type name.
		Global_variable.g_network = info == null ? "" : info.getTypeName();
		if (mListener != null)
			mListener.notifiState(Global_variable.isNetworkOnline() ? "Connected" : "Disconnected");
	}
}
