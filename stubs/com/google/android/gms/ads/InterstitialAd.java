/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. No ad is ever requested from a network and none ever fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * In this stub it requests nothing, so the listener is never called, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    /** Never loaded, so the app always navigates straight on. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
