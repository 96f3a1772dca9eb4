package tortalio.tutan.apps13;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Features that the device may forbid.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * @return true when the user may not set the wallpaper (API 24 and later)
     */
    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        UserManager userManager = (UserManager) AndromoApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }
}
