/*
 * Shows a randomly chosen bundled image as a banner that opens a matching web link when tapped.
 * The first refreshAd builds the ImageView, reads the ad count and comma-separated URL list from
 * manifest metadata, and adds the view to the layout. Each refresh then picks an ad and posts
 * success or failure to the handler. The posted runnables show or hide the view and notify the
 * controller that was passed to refreshAd.
 */
package net.prirolix.activities.adnetworks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.util.UtilFunctions;

import java.util.Random;

public class AffiliatesController extends AdNetworkBase {

	private AdNetworkController _ctrl;

	private ImageView _adLayout;

	private int _adsNo = 0;

	private String[] _adsUrls = null;

	private Random _rand = new Random();

	public AffiliatesController(int adIndex) {
		super(adIndex);
	}
	
	@Override
	public void refreshAd(Activity ctx, FrameLayout layout, AdNetworkController ctrl) {
		_ctrl = ctrl;

		if (_adLayout == null) {
			_adLayout = new ImageView(ctx);

			// Parsed only once, on the first refresh; later calls reuse both values.
			_adsNo = Integer.parseInt(UtilFunctions.getMetaDataSetting(ctx, "prirolix.affil_count"));
			_adsUrls = UtilFunctions.getMetaDataSetting(ctx, "prirolix.affil_urls").split(",");

			layout.addView(_adLayout);
		}

		loadAd(ctx);		
	}

	private void loadAd(Activity ctx) {
		// A count of zero posts a failure, which hides the view and reports OnAdFailed.
		if (_adsNo == 0 || _adsUrls == null) {
			_h.post(_onFail);
			return;
		}

		// One pick serves both: image aff_N links to the Nth URL.
		int adId = _rand.nextInt(_adsNo);
		// For example, with a count of 3, adId 2 loads drawable aff_2 and links to _adsUrls[2], so
		// the count must not exceed the number of listed URLs.
		String uri = "drawable/aff_"+adId;
		final String adUrl = _adsUrls[adId];

		// getIdentifier returns 0 when no drawable has that name.
		int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
		_adLayout.setImageResource(imageResource);

		_adLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse(adUrl);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				v.getContext().startActivity(launchBrowser);
				Log.d("affil", "link click: "+adUrl);
			}
		});

		Log.d("affil", "adId: "+adId);
		Log.d("affil", "adUrl: "+adUrl);

		// Posting instead of calling directly lets refreshAd return before the controller hears
		// the result.
		_h.post(_onSuccess);
	}

	@Override
	public void hide() {

		// The view exists only after refreshAd has run at least once.
		_adLayout.setVisibility(View.GONE);
	}

	private void onFailProcess() {
		hide();
		if (_ctrl != null)
			_ctrl.OnAdFailed(this);
		
	}

	private void onSuccessProcess() {
		_adLayout.setVisibility(View.VISIBLE);
		if (_ctrl != null)
			_ctrl.OnAdSuccess(this);		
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
