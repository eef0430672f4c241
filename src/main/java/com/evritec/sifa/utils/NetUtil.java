package com.evritec.sifa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evritec.sifa.R;

/**
 * Connectivity checks via ConnectivityManager, per network type; a null context always counts as
 * not connected.
 */
public class NetUtil {
	/**
	 * Whether the network is connected
	 * 
	 * @param mContext
	 *            Context
	 * @return Whether is it connected
	 */
	public static boolean isNetworkConnected(Context mContext) {
		boolean netState;
		// Wifi is checked first; mobile data is only queried when wifi is down.
		netState = isWifiContected(mContext) || isNetContected(mContext);
		return netState;
	}

	/**
	 * Whether the data stream is connected
	 * 
	 * @return Whether is it connected
	 */
	public static boolean isNetContected(Context context) {
		boolean netState = false;
		ConnectivityManager connectManager;
		NetworkInfo mobNetInfo;
		if (context != null) {
			connectManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			mobNetInfo = connectManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				netState = true;
			}
		}
		return netState;
	}

	/**
	 * To detect whether the WIFI connection is available
	 * 
	 * @return Whether is it connected
	 */
	public static boolean isWifiContected(Context context) {
		boolean netState;
		if (context == null) {
			netState = false;
		} else {
			ConnectivityManager connectManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifiNetInfo = connectManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			netState = mWifiNetInfo != null && mWifiNetInfo.isConnected();
		}
		return netState;
	}

	/**
	 * Does nothing on a null context instead of throwing, so callbacks that outlive their screen
	 * can call it.
	 */
	public static void showTimeoutError(Context context) {
		if (context != null) {
			Toast.makeText(context,
					context.getResources().getString(R.string.timeout_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
