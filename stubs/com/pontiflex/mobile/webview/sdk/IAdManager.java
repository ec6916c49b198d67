/* Stand-in for the Pontiflex offers SDK, which is not rebuilt here: it opens the publisher's offers page instead. */
package com.pontiflex.mobile.webview.sdk;

import java.util.Map;

public interface IAdManager {

	public void setRegistrationData(Map<String, String> data);

	public void startMultiOfferActivity();

}
