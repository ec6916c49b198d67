/* Stand-in for the Mobclix ad SDK, which is not rebuilt here: it serves no ads. */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context ctx) {
		super(ctx);
	}

}
