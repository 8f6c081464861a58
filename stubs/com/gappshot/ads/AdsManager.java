/*
 * Keeps ad call arguments statically; a start ad placement is kept only after init.
 */
package com.gappshot.ads;

import android.app.Activity;

/**
 * Stand-in for the gappshot ad SDK, which cannot be had here; ads are not rebuilt. It shows no
 * ad: it only keeps what it was asked, so the app runs and a test can see the calls.
 */
public class AdsManager {

    /** The app id given to init, or null before init. */
    public static String appId;
    /** The placement of the start ad asked for after init, until the clean-up. */
    public static String startAdPlacement;

    public static void init(Activity activity, Object listener, String appId, String bannerId,
                            String interstitialId, String appnextPlacementId, Object config,
                            boolean testMode) {
        AdsManager.appId = appId;
    }

    public static void showOnStartActivityAd(Activity activity, String placementId) {
        if (appId != null) {
            startAdPlacement = placementId;
        }
    }

    public static void facebookStartActivityAdOnDestroy() {
        startAdPlacement = null;
    }
}
