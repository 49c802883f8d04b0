/*
 * Helpers for the ads gate. isOnline reports whether a connected active network exists.
 * DoConsentProcess shows a non-cancelable yes/no dialog, and SaveConsent writes the answer to
 * FastSave before recreating the activity.
 */
package com.zenratia.mp3.merger.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network and ad consent helpers for the screens' ads gate.
 */
public class PPNClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks an EEA user whether ads may be personalised and stores the answer. The activity is then
     * recreated, so its onResume runs the ads gate again with the consent set.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("May we show you ads that are personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes allows personalised ads, so the non-personalise flag is stored
                        // false; No stores true.
                        SaveConsent(activity, false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(activity, true);
                    }
                })
                .show();
    }

    private static void SaveConsent(Activity activity, boolean non_personalize) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        // The consent-set flag lets the recreated activity's gate skip the dialog. recreate comes
        // after both writes so the new instance reads them.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        activity.recreate();
    }
}
