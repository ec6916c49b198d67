/*
 * Callback pair through which a provider reports whether its ad loaded.
 */
package net.prirolix.activities.adnetworks;

public interface AdNetworkController {

	public void OnAdSuccess(AdNetworkBase controller);

	public void OnAdFailed(AdNetworkBase controller);

}
