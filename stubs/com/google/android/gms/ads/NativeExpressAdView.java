// Stand-in for the native express ad view of the Google Mobile Ads SDK, which needs the vendor's
// ad servers and is not served from a registry here. It is an empty frame usable from XML
// layouts; no ad ever fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private static final String TAG = "NativeExpressAdView";

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // There is no ad server to ask, so the view stays empty.
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: " + adRequest + ": not filled, no ad server (error "
                + AdRequest.ERROR_CODE_NETWORK_ERROR + ")");
    }
}
