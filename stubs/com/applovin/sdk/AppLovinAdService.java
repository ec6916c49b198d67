/* Stand-in for the AppLovin ad SDK, which is not rebuilt here: it serves no ads. */
package com.applovin.sdk;

import android.app.Activity;
import android.util.Log;

public class AppLovinAdService {

	AppLovinAdService() {}

	/** Shows nothing; it only logs that the opt-in was asked. */
	public void promptSocialAdsOptin(Activity activity) {
		Log.d("applovin", "promptSocialAdsOptin: not shown by the stand-in");
	}

}
