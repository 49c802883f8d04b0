/*
 * Robolectric tests of the ads logic every screen runs on resume. The logic reads the FastSave
 * flags REMOVE_ADS, GOOGLE_PLAY_STORE_USER_ONLY and EEA_USER, the consent flags and the network
 * state. Each test builds real activities and checks their ad_layout visibility or the consent
 * dialog.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ads gate that every screen runs on resume. */
@RunWith(RobolectricTestRunner.class)
public class AdsGateTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void removedAdsOrNoNetworkHideTheAdArea() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        // Removing ads hides the area even for a Play install.
        assertEquals(View.GONE, adArea(Robolectric.buildActivity(AppFunctionActivity.class).setup().get()));

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isOnline false, so the area hides although ads are not
        // removed.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adArea(Robolectric.buildActivity(MergeAudioActivity.class).setup().get()));
    }

    @Test
    public void onlyPlayInstallsLoadAds() {
        // With the Play flag unset, even a plain screen keeps the area hidden.
        assertEquals(View.GONE, adArea(Robolectric.buildActivity(MyCreationActivity.class).setup().get()));

        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        AppFunctionActivity hub = Robolectric.buildActivity(AppFunctionActivity.class).setup().get();
        assertEquals(View.VISIBLE, adArea(hub));
        // A Play install with ads and network prepares the hub's interstitial.
        assertNotNull(hub.ad_mob_interstitial);
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // On the creation screen the banner is the first child of ad_layout.
        assertTrue(((ViewGroup) creation.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void eeaUserWithoutConsentIsAskedAndTheAnswerIsStored() {
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        ActivityController<MergeAudioActivity> merge = Robolectric.buildActivity(MergeAudioActivity.class).setup();
        MergeAudioActivity asked = merge.get();
        // An EEA user with no stored consent sees the dialog during setup.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // No stores non-personalised ads and marks consent as set.
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // recreate gives the controller a new instance, whose gate no longer shows the dialog.
        assertNotSame(asked, merge.get());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static int adArea(Activity screen) {
        return screen.findViewById(R.id.ad_layout).getVisibility();
    }
}
