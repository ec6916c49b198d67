/* Stand-in for the AppLovin ad SDK, which is not rebuilt here: it serves no ads. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	private static AppLovinSdk _instance;

	private final AppLovinAdService _adService = new AppLovinAdService();

	private AppLovinSdk() {}

	/** One instance per process; the context is not kept. */
	public static synchronized AppLovinSdk getInstance(Context ctx) {
		if (_instance == null)
			_instance = new AppLovinSdk();
		return _instance;
	}

	public AppLovinAdService getAdService() {
		return _adService;
	}

}
