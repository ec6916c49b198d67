/* Stand-in for the AppLovin ad SDK, which is not rebuilt here: it serves no ads. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {

	/** The error code reported for every load: there is no ad to serve. */
	private static final int NO_FILL = 204;

	private final Handler _main = new Handler(Looper.getMainLooper());

	private AppLovinAdLoadListener _listener;

	public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
		super(activity);
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		_listener = listener;
	}

	/** Reports "no ad" to the listener on the UI thread, after this call returns. */
	public void loadNextAd() {
		_main.post(new Runnable() {

			@Override
			public void run() {
				AppLovinAdLoadListener l = _listener;
				if (l != null)
					l.failedToReceiveAd(NO_FILL);
			}
		});
	}

}
