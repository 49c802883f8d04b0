/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. No ad is ever requested from a network and none ever fills. */
package com.google.ads.mediation.admob;

/** Names the AdMob network for its extras bundle ("npa"). */
public class AdMobAdapter {
}
