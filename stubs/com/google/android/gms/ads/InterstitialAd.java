// Stand-in for the interstitial ad of the Google Mobile Ads SDK, which needs the vendor's ad
// servers and is not served from a registry here. No ad ever loads: every load is reported to the
// listener as failed, and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the load as failed with ERROR_CODE_NETWORK_ERROR, posted to the main looper so the
     * listener never runs inside loadAd.
     *
     * The code is deliberately not ERROR_CODE_NO_FILL: the app's listener starts a new load on
     * no-fill, and since nothing ever fills here each reported failure would start another
     * load, endlessly (every looper idle would run one more load, fail, load). With no ad server
     * to reach, a network error is the truthful answer, and the app treats it as final.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: " + adUnitId + " " + adRequest);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    // Nothing is ever loaded, so there is nothing to show.
    public void show() {
        Log.d(TAG, "show: " + adUnitId + ": no ad loaded, nothing shown");
    }
}
