/*
 * Stands in for android.app.wallpaper.WallpaperDescription, added in Android 16 (SDK 36). The app
 * runs on SDK 35, which lacks it, but Robolectric 4.18.1's ShadowWallpaperManager names it in its
 * members, so without it WallpaperManager cannot even be loaded here. Only the name is needed.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
