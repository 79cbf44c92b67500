// Stand-in for the ad SDK: it serves no ads.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. Stand-in for the ad SDK's AdListener.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
