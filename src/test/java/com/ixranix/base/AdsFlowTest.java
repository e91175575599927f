/*
 * Launches MainActivity through AppStart and checks the ad and api-client classes only through the
 * lines they write to the log. Those lines are read back per tag: log joins every message, and
 * count tallies those starting with a prefix. One test follows the coarse-location prompt from
 * request to grant, then drives the interstitial through load and show. The other sets the
 * purchase flag and expects no ad output at all.
 */
package com.ixranix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.ixranix.frames.AppStart;
import com.ixranix.frames.MainActivity;
import com.ixranix.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Api client, location permission and ads on the stand-ins, seen through what they log.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    /**
     * Runs before each test, so launch lands on the main screen without the tutorial or first-run
     * notice.
     */
    @Before
    public void skipFirstRun() {
        AppStart.skipFirstRun();
    }

    /**
     * Gives "" when the tag logged nothing, which the empty-output assertions depend on.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static int count(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void adsWaitForLocationAnswerAndInterstitialShowsOnlyWhenLoaded() {
        // A last known GPS fix with latitude 40.4; the banner's logged request later has to
        // contain this value.
        Location where = new Location(LocationManager.GPS_PROVIDER);
        where.setLatitude(40.4);
        where.setTime(1000);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);

        MainActivity activity = AppStart.launch();
        assertEquals(1, count("GoogleApiClient", "connect"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // No ad is requested while the permission answer is still pending.
        assertEquals("", log("AdView") + log("InterstitialAd"));

        // The grant goes onto the application first, so the callback sees the permission as held.
        // The callback then gets the request's own code and permissions, and the main looper runs
        // whatever work it posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // One banner (the layout has no native view) and one interstitial, with the location.
        assertEquals(1, count("AdView", "loadAd"));
        assertEquals(0, count("NativeExpressAdView", "loadAd"));
        assertEquals(1, count("InterstitialAd", "loadAd: " + activity.getString(R.string.adMobInterstitial)));
        assertTrue(log("AdView").contains("40.4"));

        // Start over shows the interstitial only once it has loaded, then loads a new one.
        activity.start(activity.findViewById(R.id.bStart1));
        assertEquals(0, count("InterstitialAd", "show"));
        // Reads the private interstitialAd field and its adListener, and calls onAdLoaded to mark
        // the ad as loaded.
        Object ad = ReflectionHelpers.getField(activity, "interstitialAd");
        ((AdListener) ReflectionHelpers.getField(ad, "adListener")).onAdLoaded();
        activity.start(activity.findViewById(R.id.bStart1));
        assertEquals(1, count("InterstitialAd", "show"));
        // Two loads in total: one after the grant and one after the show.
        assertEquals(2, count("InterstitialAd", "loadAd"));
    }

    @Test
    public void purchaseFlagSilencesAllAds() {
        // commit writes the purchase flag synchronously, before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("horoscopo", Context.MODE_PRIVATE).edit()
                .putBoolean("bAppComprada", true).commit();
        // Granting ahead means no prompt; the client still connects once, yet no ad line is logged
        // even after Start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = AppStart.launch();
        assertEquals(1, count("GoogleApiClient", "connect"));
        activity.start(activity.findViewById(R.id.bStart1));
        assertEquals("", log("AdView") + log("InterstitialAd") + log("NativeExpressAdView"));
    }
}
