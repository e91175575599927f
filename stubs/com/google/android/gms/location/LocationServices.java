// Stand-in for the location services of Google Play services, which need the Play services app
// and are not served from a registry here. The fused location API reads LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
