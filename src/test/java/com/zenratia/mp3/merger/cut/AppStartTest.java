/*
 * Checks what the application start does. It fills PPNHelper's eight fields, in order, from the
 * native string split on "::". It also stores in GOOGLE_PLAY_STORE_USER_ONLY whether the installer
 * is the Play store.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void startFillsTheNativeFieldsAndStoresThePlayInstallerCheck() throws Exception {
        Activity screen = StartApp.launch();
        assertTrue(screen instanceof AppFunctionActivity);

        FireBaseInitializeApp app = (FireBaseInitializeApp) screen.getApplication();
        String[] fields = app.StringADMobCode().split("::");
        assertEquals(8, fields.length);
        assertArrayEquals(fields, new String[]{PPNHelper.ad_mob_pub_id, PPNHelper.ad_mob_app_id,
                PPNHelper.ad_mob_banner_id, PPNHelper.ad_mob_interstitial_ad_id, PPNHelper.ad_mob_native_ad_id,
                PPNHelper.MERCHANT_ID, PPNHelper.In_App_Public_Key, PPNHelper.fire_base_key});
        // The read uses a default of true, so passing proves a false was written for a test
        // install with no installer.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));

        // Setting the installer to the Play store package and running onCreate again flips the
        // stored flag to true.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false));
    }
}
