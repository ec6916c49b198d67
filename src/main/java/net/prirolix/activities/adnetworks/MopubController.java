/*
 * Wraps a MoPub banner view as an ad provider. The first refreshAd builds the view with the ad
 * unit id from Constants, turns auto-refresh off, registers both load listeners and adds it to the
 * layout. Each refresh then calls loadAd. The listeners post runnables that show or hide the view
 * and notify the controller. onDestroy destroys the view and clears the controller, so later
 * results are dropped.
 */
package net.prirolix.activities.adnetworks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;

import net.prirolix.Constants;

public class MopubController extends AdNetworkBase implements MoPubView.OnAdLoadedListener, MoPubView.OnAdFailedListener {

	private AdNetworkController _ctrl;

	private MoPubView _mopub;

	public MopubController(int adIndex) {
		super(adIndex);
	}
	
	@Override
	public void refreshAd(Activity ctx, FrameLayout layout, AdNetworkController ctrl) {
		_ctrl = ctrl;

		if (_mopub == null) {
			_mopub = new MoPubView(ctx);
			_mopub.setAdUnitId(Constants.getMoPubPublisherId(ctx));
			// With auto-refresh off, new ads load only when refreshAd calls loadAd.
			_mopub.setAutorefreshEnabled(false);

			_mopub.setOnAdLoadedListener(this);
			_mopub.setOnAdFailedListener(this);

			layout.addView(_mopub);
		}

		_mopub.loadAd();
	}

	@Override
	public void onDestroy() {
		// The view is destroyed before its reference is dropped, and only if refreshAd ever
		// created it.
		if (_mopub != null)
		    _mopub.destroy();

		_ctrl = null;
        _mopub = null;

		super.onDestroy();
	}

	@Override
	public void hide() {

		_mopub.setVisibility(View.GONE);
	}

	private void onFailProcess() {
		if (_ctrl != null) {
			hide();
			_ctrl.OnAdFailed(this);
		}

	}

	private void onSuccessProcess() {
		if (_ctrl != null) {
			_mopub.setVisibility(View.VISIBLE);
			// Auto-refresh is switched off again on each successful load.
			_mopub.setAutorefreshEnabled(false);
			_ctrl.OnAdSuccess(this);		
		}
	}

	@Override
	public void OnAdLoaded(MoPubView m) {
		Log.d("mopub", "onReceiveAd");
		_h.post(_onSuccess);		
	}

	@Override
	public void OnAdFailed(MoPubView m) {
		Log.d("mopub", "onFailedToReceiveAd");
		_h.post(_onFail);
	}

	private Runnable _onFail = new Runnable() {
		
		@Override
		public void run() {
			onFailProcess();
		}
	};

	private Runnable _onSuccess = new Runnable() {
		
		@Override
		public void run() {
			onSuccessProcess();
		}
	};
}
