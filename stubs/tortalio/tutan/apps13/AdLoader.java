/*
 * Stand-in for the ad network, which is not rebuilt here: it places no ad and hides the ad layout.
 */
package tortalio.tutan.apps13;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import tortalio.tutan.apps13.ads.AdPlacement;

public final class AdLoader {

    private AdLoader() {
    }

    /**
     * The grids' ad.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    /**
     * The detail screens' ad.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
