/* Stand-in for the Mobclix ad SDK, which is not rebuilt here: it serves no ads. */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	public String keywords();

	public void onAdClick(MobclixAdView adView);

	public void onCustomAdTouchThrough(MobclixAdView adView, String string);

	public void onFailedLoad(MobclixAdView adView, int errorCode);

	public boolean onOpenAllocationLoad(MobclixAdView adView, int allocation);

	public void onSuccessfulLoad(MobclixAdView adView);

	public String query();

}
