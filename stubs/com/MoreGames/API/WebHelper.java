/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Web counter requests. Nothing is sent; each address asked for is kept and printed as
 * "web: address".
 */
public class WebHelper {

	/** The last address asked for, or null before the first request. */
	public static String lastRequest;
	/** Every address asked for, oldest first. */
	public static final List<String> requests = new ArrayList<String>();

	public static void request(Context context, String url) {
		lastRequest = url;
		requests.add(url);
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
