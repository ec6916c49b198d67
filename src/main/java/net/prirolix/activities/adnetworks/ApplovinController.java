/*
 * Wraps an AppLovin banner view as an ad provider. The view is created once and added to the
 * layout, and every refreshAd requests the next ad from it. The SDK's load callbacks post
 * runnables to the handler, which show or hide the view and notify the controller. After
 * onDestroy, the cleared controller turns any pending runnable into a no-op.
 */
package net.prirolix.activities.adnetworks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class ApplovinController extends AdNetworkBase implements AppLovinAdLoadListener {

	private AdNetworkController _ctrl;

	private AppLovinAdView _applovin;

	public ApplovinController(int adIndex) {
		super(adIndex);
	}
	
	@Override
	public void refreshAd(Activity ctx, FrameLayout layout, AdNetworkController ctrl) {
		_ctrl = ctrl;

		// Later refreshes reuse this view and only update the controller.
		if (_applovin == null) {
			AppLovinSdk sdk = AppLovinSdk.getInstance(ctx);
	
		    _applovin = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, ctx);
	        _applovin.setAdLoadListener(this);
	
	        layout.addView(_applovin);
		}

		// The result arrives later through adReceived or failedToReceiveAd.
		_applovin.loadNextAd();
	}

	@Override
	public void onDestroy() {
		// onFailProcess and onSuccessProcess check _ctrl, so results posted after this point are
		// ignored.
		_ctrl = null;
        _applovin = null;

		super.onDestroy();
	}

	@Override
	public void hide() {

		_applovin.setVisibility(View.GONE);
	}

	private void onFailProcess() {
		// Hiding happens only while a controller is attached, so a late failure leaves a destroyed
		// view alone.
		if (_ctrl != null) {
			hide();
			_ctrl.OnAdFailed(this);
		}

	}

	private void onSuccessProcess() {
		if (_ctrl != null) {
			_applovin.setVisibility(View.VISIBLE);
			_ctrl.OnAdSuccess(this);		
		}
	}

	@Override
	public void adReceived(AppLovinAd ad) {
		Log.d("applovin", "adReceived");
		_h.post(_onSuccess);
	}

	@Override	
	public void failedToReceiveAd(int errorCode) {
		Log.d("applovin", "failedToReceiveAd");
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
