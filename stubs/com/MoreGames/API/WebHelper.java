/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Web counter requests. Nothing is sent; the last address asked for is kept, and each is printed
 * as "web: address".
 */
public class WebHelper {

	/** The last address asked for, or null before the first request. */
	public static String lastRequest;

	public static void request(Context context, String url) {
		lastRequest = url;
		System.out.println("web: " + url);
	}

	/** True when the system reports a connected network. */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
