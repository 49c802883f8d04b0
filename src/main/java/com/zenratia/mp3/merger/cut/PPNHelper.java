/*
 * Plain static fields with no accessors, so any screen can read or overwrite them, and they last
 * as long as the process.
 */
package com.zenratia.mp3.merger.cut;

/**
 * Values shared by the screens. FireBaseInitializeApp fills the ad and key fields from the native
 * string on every start.
 */
public class PPNHelper {

    public static String ad_mob_pub_id;
    public static String ad_mob_app_id;
    public static String ad_mob_banner_id;
    public static String ad_mob_interstitial_ad_id;
    public static String ad_mob_native_ad_id;
    public static String MERCHANT_ID;
    public static String In_App_Public_Key;
    public static String fire_base_key;

    /**
     * Read by MyCreationActivity.onBackPressed: an interstitial may show on the way back only
     * when the screen was opened from home.
     */
    public static boolean is_come_from_home;
}
