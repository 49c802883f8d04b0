/*
 * Lists the audio files in a fixed folder on external storage, shows them in a RecyclerView, and
 * gives each row an options dialog to open, share, delete or set the file as a contact's ringtone.
 * Setting a ringtone spans two activity results: the contact pick stores the contact URI in
 * localUri and the row in final_pos, and the write-settings screen may come in between before the
 * CUSTOM_RINGTONE column is updated. array_songs is a static list shared by the listing, the
 * dialog actions and the ringtone write, so every position indexes into it. On each resume, flags
 * read from FastSave decide whether a banner and an interstitial are loaded or the ad layout is
 * hidden, and the interstitial can stand between a back press and finish().
 */
package com.zenratia.mp3.merger.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenratia.mp3.merger.cut.adapter.MyWorkAdapter;
import com.zenratia.mp3.merger.cut.classes.Mp3Filter;
import com.zenratia.mp3.merger.cut.classes.RecyclerItemClickListener;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {

    ImageView img_back;
    Animation push_animation;
    RecyclerView rv_mywork;
    MyWorkAdapter myWorkAdapter;
    TextView txt_nodata;

    /**
     * Built once at class load with a trailing slash; onCreate creates this folder and
     * updatePlaylist lists it.
     */
    private static final String SD_PATH = Environment
            .getExternalStorageDirectory() + "/Audio Cutter and merger/";

    /**
     * Static, so it outlives an activity instance; onCreate clears it before refilling so a
     * re-created screen does not list each file twice.
     */
    public static ArrayList<File> array_songs = new ArrayList<>();

    /**
     * Latest instance, handed to PPNClass.DoConsentProcess when consent still has to be asked.
     */
    public static Activity my_creation_activity;

    /**
     * Request codes told apart in onActivityResult; the contact pick uses 101 and the system
     * write-settings screen uses 102.
     */
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 102;
    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 101;
    String contactId;
    Uri localUri;
    /**
     * Row chosen for the ringtone, kept in a field because onActivityResult runs after the dialog
     * that knew pos is gone.
     */
    int final_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // Set before anything else so AdMobConsent, first run in onResume, always has an instance
        // to pass on.
        my_creation_activity = this;

        push_animation = AnimationUtils.loadAnimation(MyCreationActivity.this, R.anim.view_push);

        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // mkdir creates only this one directory and its result is ignored; if the folder is still
        // missing, listFiles below returns null and the empty-state text is shown.
        File path = new File(SD_PATH);
        if (!path.exists()) {
            path.mkdir();
        }

        img_back = findViewById(R.id.img_back);
        rv_mywork = findViewById(R.id.rv_mywork);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(new LinearLayoutManager(MyCreationActivity.this));
        txt_nodata = findViewById(R.id.txt_nodata);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // Must come before updatePlaylist, which only appends to the shared list.
        array_songs.clear();
        updatePlaylist();
    }

    private void updatePlaylist() {

        File home = new File(SD_PATH);

        // listFiles gives null for a missing or unreadable folder and lists entries in file-system
        // order, not sorted; only files accepted by Mp3Filter are added.
        File[] files = home.listFiles(new Mp3Filter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                array_songs.add(file);
            }
        }


        // The adapter is only created when there is at least one file, so with an empty folder
        // myWorkAdapter stays null and only txt_nodata is shown.
        if (array_songs.size() > 0) {
            txt_nodata.setVisibility(View.GONE);
            myWorkAdapter = new MyWorkAdapter(this, array_songs);
            rv_mywork.setAdapter(myWorkAdapter);
        } else {
            txt_nodata.setVisibility(View.VISIBLE);
        }

        // A tap on a row opens the options dialog for that adapter position, which matches the
        // index in array_songs; long presses do nothing.
        rv_mywork.addOnItemTouchListener(new RecyclerItemClickListener(MyCreationActivity.this, rv_mywork, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openCustomDialog(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * pos is an index into array_songs; the dialog has no title and a transparent window
     * background so the custom layout's own shape shows.
     */
    public void openCustomDialog(int pos) {
        final Dialog dialog = new Dialog(MyCreationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_option);

        final RelativeLayout rltv_openfile = dialog.findViewById(R.id.rltv_openfile);
        final RelativeLayout rltv_contact = dialog.findViewById(R.id.rltv_contact);
        final RelativeLayout rltv_share = dialog.findViewById(R.id.rltv_share);
        final RelativeLayout rltv_delete = dialog.findViewById(R.id.rltv_delete);
        final RelativeLayout rltv_cancel = dialog.findViewById(R.id.rltv_cancel);

        // One click listener serves all five rows and branches on which view was tapped by
        // comparing references.
        PushDownAnim.setPushDownAnimTo(rltv_openfile, rltv_contact, rltv_share, rltv_delete, rltv_cancel)
                .setScale(1, 10f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == rltv_openfile) {
                            dialog.dismiss();

                            Uri intentUri = Uri.fromFile(array_songs.get(pos));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(intentUri, "audio/*");
                            startActivity(intent);

                        } else if (v == rltv_contact) {
                            // Stored before the picker starts, since the result arrives later in
                            // onActivityResult.
                            final_pos = pos;
                            Intent contactIntent = new Intent(Intent.ACTION_PICK);
                            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            startActivityForResult(contactIntent, CONTACT_CHOOSER_ACTIVITY_CODE);
                            dialog.dismiss();
                        } else if (v == rltv_share) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(array_songs.get(pos)));
                            // The wildcard type lets any app that accepts a stream be offered in
                            // the chooser, not only audio apps.
                            shareIntent.setType("*/*");
                            startActivity(shareIntent);
                            dialog.dismiss();
                        } else if (v == rltv_delete) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(MyCreationActivity.this);
                            alert.setIcon(R.mipmap.ic_launcher).setTitle("Remove Audio")
                                    .setCancelable(false).setMessage("Are you sure want to remove this audio from list?")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // Runs only on Ok. The file is deleted from disk if it
                                            // still exists, and the list entry is removed either
                                            // way so the list and the adapter stay in step; for
                                            // example, deleting row 1 of three leaves two rows and
                                            // keeps txt_nodata hidden, while deleting the last row
                                            // shows it.
                                            File file = array_songs.get(pos);

                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            array_songs.remove(pos);
                                            myWorkAdapter.notifyItemRemoved(pos);

                                            if (array_songs.size() > 0) {
                                                txt_nodata.setVisibility(View.GONE);
                                            } else {
                                                txt_nodata.setVisibility(View.VISIBLE);
                                            }
                                            // Closes the options dialog too; Cancel closes only
                                            // the confirmation and leaves the options open.
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            alert.create().show();


                        } else if (v == rltv_cancel) {
                            dialog.dismiss();
                        }
                    }
                });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CONTACT_CHOOSER_ACTIVITY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A null intent, an unreadable URI or an empty cursor all throw here or
                        // just below, and the catch at the end only prints the trace, so no
                        // confirmation appears.
                        Uri contactData = data.getData();
                        contactId = contactData.getLastPathSegment();
                        String[] projection = {ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                        };

                        Cursor cursor = getContentResolver().query(contactData,
                                projection, null, null, null);

                        cursor.moveToFirst();

                        // Phone._ID and Phone.DISPLAY_NAME hold the same column names as
                        // Contacts._ID and Contacts.DISPLAY_NAME, so they resolve against the
                        // Contacts projection above.
                        String column = ContactsContract.CommonDataKinds.Phone._ID;
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(column));

                        column = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
                        cursor.getString(cursor.getColumnIndexOrThrow(column));

                        localUri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_URI,
                                id);

                        // Closed before the dialog is built, since only localUri is needed from
                        // here on.
                        cursor.close();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                        // Setting Dialog Title
                        alertDialog.setTitle("Confirmation");

                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure to set Ringtone?");

                        // On pressing YES button
                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without WRITE_SETTINGS, this only opens the system settings
                                // screen. The ringtone is then written in case
                                // CODE_WRITE_SETTINGS_PERMISSION when that screen returns with the
                                // permission granted.
                                if (!Settings.System.canWrite(MyCreationActivity.this)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (!Settings.System.canWrite(getApplicationContext())) {
                                            Intent permission_write_setting = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                            // The package: URI opens the write-settings page for
                                            // this app alone rather than the full list of apps.
                                            permission_write_setting.setData(Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(permission_write_setting, CODE_WRITE_SETTINGS_PERMISSION);
                                        }
                                    }
                                } else {
                                    ContentValues values = new ContentValues();
                                    // The column receives the file's path string, made from
                                    // SD_PATH and the file name, for the row saved in final_pos.
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, array_songs.get(final_pos).toString());
                                    getContentResolver().update(localUri, values, null, null);
                                }
                            }
                        });

                        // On pressing NO button
                        alertDialog.setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        // Showing Alert Message
                        alertDialog.create().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // This case runs for any resultCode, as the settings screen sets none. It writes only
            // once the permission is granted, with final_pos and localUri stored by this
            // instance's contact pick.
            case CODE_WRITE_SETTINGS_PERMISSION:
                if (Settings.System.canWrite(this) && localUri != null) {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, array_songs.get(final_pos).toString());
                    getContentResolver().update(localUri, values, null, null);
                }
                break;
        }
    }

    /**
     * Rebuilt on each resume by LoadInterstitialAd; stays null until ads are loaded at least once,
     * which ShowInterstitialAd checks.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest, banner_adRequest;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after the contact picker and the
        // settings screen, so ads are requested again each time.
        AdMobConsent();
    }

    RelativeLayout rel_ad_layout;

    /**
     * With no stored flags, every read returns false: ads are not removed, and an online non-EEA
     * user goes to AdsProcess, where GOOGLE_PLAY_STORE_USER_ONLY is false, so the ad layout is
     * hidden. An EEA user whose consent is not yet set goes through the consent step and the ad
     * layout is left as it was.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (PPNClass.isOnline(MyCreationActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        PPNClass.DoConsentProcess(MyCreationActivity.this, my_creation_activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Both ads are requested only when this flag is true; otherwise the layout is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up on each call, since the field is only set by this method or LoadAdMobBannerAd.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The npa extra marks the request as non-personalized, and it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Clears any banner added on an earlier resume so banners do not stack in the layout.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(MyCreationActivity.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(PPNHelper.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private void LoadInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            // A new interstitial replaces the one from the previous resume, so only the newest one
            // can be shown.
            ad_mob_interstitial = new InterstitialAd(MyCreationActivity.this);
            ad_mob_interstitial.setAdUnitId(PPNHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            // Closing the shown ad calls BackScreen, so the ad finishes the back navigation that
            // ShowInterstitialAd began.
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            // Any failure while building or loading leaves ad_mob_interstitial as it was, and
            // ShowInterstitialAd then falls back to finishing.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow also lands here through onBackPressed. An ad can only be shown when
        // PPNHelper.is_come_from_home is true and REMOVE_ADS is false; every other case finishes
        // at once.
        if (PPNHelper.is_come_from_home) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // Finishes at once when there is no interstitial or it has not loaded yet, so a back press
        // always leaves the screen, either now or when the ad closes.
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Single exit point shared by the back logic and the interstitial's close callback.
     */
    private void BackScreen() {
        finish();
    }
}
