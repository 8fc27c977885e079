/*
 * Application entry point that prepares the helper utilities once, when the process starts.
 */
package com.app.yjy.game;

import android.app.Application;

public class OneNineGameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		OneNineGame.init(this);
	}
	
}
