// Stand-in for the API key type of Google Play services, which is not served from a registry
// here. It only names an API that a client is built with (here only LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
