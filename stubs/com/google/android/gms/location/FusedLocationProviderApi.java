// Stand-in for the fused location provider of Google Play services, which needs the Play
// services app and is not served from a registry here. The last location is the newest last
// known location of the providers LocationManager lists.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    FusedLocationProviderApi() {
    }

    // Returns null when no provider has a location or the location permission is missing.
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return null;
        Location lastLocation = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                    lastLocation = location;
            }
        } catch (SecurityException e) {
            Log.d(TAG, "getLastLocation: no permission: " + e.getMessage());
            return null;
        }
        return lastLocation;
    }
}
