/* Stand-in for the Mobclix ad SDK, which is not rebuilt here: it serves no ads. */
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {

	/** The error code reported for every load: there is no ad to serve. */
	private static final int NO_FILL = -503;

	private final Handler _main = new Handler(Looper.getMainLooper());

	private final List<MobclixAdViewListener> _listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context ctx) {
		super(ctx);
	}

	/** Nothing loads by itself here, so there is nothing to start. */
	public void setAutoStart(boolean autoStart) {}

	public void setAllowAutoplay(boolean allowAutoplay) {}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		if (listener != null && !_listeners.contains(listener))
			_listeners.add(listener);
	}

	/** Reports "no ad" to every listener on the UI thread, after this call returns. */
	public void getAd() {
		_main.post(new Runnable() {

			@Override
			public void run() {
				for (MobclixAdViewListener l : new ArrayList<MobclixAdViewListener>(_listeners))
					l.onFailedLoad(MobclixAdView.this, NO_FILL);
			}
		});
	}

}
