// Stand-in for the ad listener of the Google Mobile Ads SDK, which needs the vendor's ad servers
// and is not served from a registry here. Subclasses override the callbacks they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
