/* Stand-in for the AppLovin ad SDK, which is not rebuilt here: it serves no ads. */
package com.applovin.sdk;

public interface AppLovinAd {
}
