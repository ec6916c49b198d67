/* Stand-in for the MoPub ad SDK, which is not rebuilt here: it serves no ads. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubView extends View {

	public interface OnAdLoadedListener {
		public void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		public void OnAdFailed(MoPubView m);
	}

	private final Handler _main = new Handler(Looper.getMainLooper());

	private boolean _destroyed;

	private OnAdFailedListener _onFailed;

	public MoPubView(Context ctx) {
		super(ctx);
	}

	/** No ad is ever loaded here, so the unit, refreshing and the loaded listener go unused. */
	public void setAdUnitId(String adUnitId) {}

	public void setAutorefreshEnabled(boolean enabled) {}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		_onFailed = listener;
	}

	/**
	 * Reports "no ad" to the failed listener on the UI thread, after this call returns. Does
	 * nothing once destroy has been called, and a report still pending then is dropped.
	 */
	public void loadAd() {
		if (_destroyed)
			return;
		_main.post(_reportFailed);
	}

	public void destroy() {
		_destroyed = true;
		_main.removeCallbacks(_reportFailed);
	}

	private final Runnable _reportFailed = new Runnable() {

		@Override
		public void run() {
			if (_onFailed != null)
				_onFailed.OnAdFailed(MoPubView.this);
		}
	};

}
