/* Stand-in for the maker's platform class DDApplication: the platform Application, reachable everywhere through getApp(). */
package com.alsavo.base.context;

import android.app.Application;

public class DDApplication extends Application {

	private static DDApplication app;

	public static DDApplication getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
