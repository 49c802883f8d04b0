package com.zenratia.mp3.merger.cut;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Application entry point. It fills the ad ids, initialises FastSave and stores the Play Store
 * flag before any activity reads them.
 */
public class FireBaseInitializeApp extends MultiDexApplication{

    //----- Call Native Function -----

    static {
        // Loaded during class initialisation so StringADMobCode can be called from onCreate. If
        // the library is missing, startup fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public native String StringADMobCode(); //Native function

    //----- Call Native Function -----


    private static FireBaseInitializeApp fire_base_app;

    public FireBaseInitializeApp() {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        fire_base_app = this;
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_mob_app_id));

        // Must run before any FastSave.getInstance() call in the activities.
        FastSave.init(getApplicationContext());

        //------Add Admob Keys From Native code-----

        String[] str = StringADMobCode().split("::");

        // The native string needs at least eight "::"-separated fields in this fixed order. Fewer
        // throws ArrayIndexOutOfBoundsException during startup.
        PPNHelper.ad_mob_pub_id = str[0];
        PPNHelper.ad_mob_app_id = str[1];
        PPNHelper.ad_mob_banner_id = str[2];
        PPNHelper.ad_mob_interstitial_ad_id = str[3];
        PPNHelper.ad_mob_native_ad_id = str[4];
        PPNHelper.MERCHANT_ID= str[5];
        PPNHelper.In_App_Public_Key= str[6];
        PPNHelper.fire_base_key = str[7];

        //------Add Admob Keys From Native code-----

        // To Check APP is From Google Play Store or NOT
        boolean its_from_google_play = verifyInstallerId(getApplicationContext());
        // Rewritten on every launch, and AdsProcess loads ads only when it is true. Sideloaded or
        // adb installs report a null installer, which gives false.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", its_from_google_play);

    }


    // Enable multidex without passing through Activity.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so classes in secondary dex files resolve before onCreate
        // runs.
        MultiDex.install(this);
    }

    /**
     * @return FireBaseInitializeApp singleton instance.
     */
    public static synchronized FireBaseInitializeApp getInstance() {
        // Null until onCreate has run.
        return fire_base_app;
    }


    /// Verify Installs From Google Play Store Only

    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

}
