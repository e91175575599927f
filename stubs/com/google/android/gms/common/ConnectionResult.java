// Stand-in for the connection result of Google Play services, which is not served from a registry
// here. The app only receives it in onConnectionFailed; the stand-in client never fails, so
// nothing creates one.
package com.google.android.gms.common;

public class ConnectionResult {
}
