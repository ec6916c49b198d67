/* Stand-in for the Pontiflex offers SDK, which is not rebuilt here: it opens the publisher's offers page instead. */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import net.prirolix.Constants;

public class AdManagerFactory {

	private AdManagerFactory() {}

	public static IAdManager createInstance(Application app) {
		return new OffersPageAdManager(app);
	}

	/** Sends the registration data nowhere and opens the offers page in the browser. */
	static class OffersPageAdManager implements IAdManager {

		private final Application _app;

		OffersPageAdManager(Application app) {
			_app = app;
		}

		@Override
		public void setRegistrationData(Map<String, String> data) {}

		@Override
		public void startMultiOfferActivity() {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.other_dealers_url + "/offers.aspx"));
			// Started from the application context, so it needs a task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_app.startActivity(i);
		}
	}

}
