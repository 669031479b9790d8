package ads;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad.
 */
public final class InterstitialAds {
    private InterstitialAds() {
    }

    public static void show(Activity activity) {
    }
}
