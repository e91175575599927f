// Stand-in for the kit base type of the Fabric SDK, which is not served from a registry here.
// It only gives Fabric.with a type for the kits it records (here only Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
