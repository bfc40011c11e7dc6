package com.dalretec.gbd.activity;

import android.os.Handler;

/**
 * <code>AppHost</code> gives access to the UI handler and can exit the app.
 *
 */
public interface AppHost{
	
	/**
	 * Handler created by the host, used to post work to the thread that created it.
	 */
	Handler getHandler();

	void exitApp();
	
}
