/*
 * Wraps a Mobclix banner view as an ad provider that loads only on demand. The first refreshAd
 * builds the view with auto-start and autoplay turned off, registers itself as listener and adds
 * the view to the layout. Each refresh then calls getAd. The load callbacks post runnables to the
 * handler that show or hide the view and notify the controller. The other listener methods only
 * log.
 */
package net.prirolix.activities.adnetworks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class MobclixController extends AdNetworkBase implements MobclixAdViewListener {

	private AdNetworkController _ctrl;

	private MobclixAdView _mobclix;

	public MobclixController(int adIndex) {
		super(adIndex);
	}
	
	@Override
	public void refreshAd(Activity ctx, FrameLayout layout, AdNetworkController ctrl) {
		_ctrl = ctrl;

		if (_mobclix == null) {
			_mobclix = new MobclixMMABannerXLAdView(ctx);
			// With auto-start off, an ad is fetched only when refreshAd calls getAd.
			_mobclix.setAutoStart(false);
			_mobclix.setAllowAutoplay(false);
			_mobclix.addMobclixAdViewListener(this);
	        layout.addView(_mobclix);
		}

		_mobclix.getAd();
	}

	@Override
	public void onDestroy() {
		// Clearing the controller makes any result still queued on the handler do nothing.
		_ctrl = null;
		_mobclix = null;

		super.onDestroy();
	}

	@Override
	public void hide() {

		_mobclix.setVisibility(View.GONE);
	}

	private void onFailProcess() {
		// Both result handlers act only while a controller is attached.
		if (_ctrl != null) {
			hide();
			_ctrl.OnAdFailed(this);
		}

	}

	private void onSuccessProcess() {
		if (_ctrl != null) {
			_mobclix.setVisibility(View.VISIBLE);
			_ctrl.OnAdSuccess(this);		
		}
	}

	@Override
	public String keywords() {
		Log.d("mobclix-listen","keywords");
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {
		Log.d("mobclix-listen","onAdClick");
		
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
		Log.d("mobclix-listen","onCustomAdTouchThrough");
		
	}

	@Override
	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		Log.d("mobclix-listen","onFailedLoad");
		// Posted rather than handled here, so the view change and callback run on the handler's
		// thread.
		_h.post(_onFail);
		
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int allocation) {
		Log.d("mobclix-listen","onOpenAllocationLoad");
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
		Log.d("mobclix-listen","onSuccessfulLoad");
		_h.post(_onSuccess);
		
	}

	@Override
	public String query() {
		Log.d("mobclix-listen","query");
		return null;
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
