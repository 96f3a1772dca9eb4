/*
 * Host gap, not app code: Robolectric 4.18.1's wallpaper shadow refers to this class, which the
 * SDK 35 android-all jar lacks; without it the first WallpaperManager call fails.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
