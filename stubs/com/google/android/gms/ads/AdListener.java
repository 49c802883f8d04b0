/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. No ad is ever requested from a network and none ever fills. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
