/*
 * Base type for banner ad providers; subclasses override refreshAd, onDestroy and hide, and post
 * load results through _h so they run on the constructing thread's looper.
 */
package net.prirolix.activities.adnetworks;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

import java.util.Random;

public class AdNetworkBase {

	public Random _r = new Random();

	protected Handler _h = new Handler();
	protected int _adIndex;

	public AdNetworkBase(int adIndex) {
		_adIndex = adIndex;
	}

	public int getAdIndex() {
		return _adIndex;
	}

	public void refreshAd(Activity ctx, FrameLayout layout, AdNetworkController ctrl) {}

	public void onDestroy() {}

	public void hide() {}

}
