/*
 * Hosts the two main choices of the app, an audio cutter and an audio merger, plus a back arrow,
 * and places optional AdMob ads around them. Tapping a tile asks Dexter for a batch of
 * permissions. The cutter then opens an audio picker and carries on in onActivityResult, while the
 * merger carries on at once. Each way out first stores its target in action_name and then calls
 * ShowInterstitialAd. That method either shows a loaded interstitial, whose onAdClosed calls
 * NextScreen, or calls NextScreen directly, and NextScreen dispatches on action_name. onResume
 * reruns the consent and ad-loading chain, which is driven by FastSave flags.
 */
package com.zenratia.mp3.merger.cut;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.util.List;

public class AppFunctionActivity extends AppCompatActivity {

    /**
     * Set to the current instance in onCreate and passed as the second argument to
     * PPNClass.DoConsentProcess. It keeps pointing at the last created instance until another one
     * overwrites it.
     */
    public static Activity app_function_activity;

    /**
     * Holds the pending destination that NextScreen reads after an interstitial closes or when
     * none can be shown. It is compared case-insensitively against the three constants below and
     * starts as the back action.
     */
    String action_name = "back";
    String BACK = "back";
    String MP3_CUTTER = "mp3_cutter";
    String MP3_MERGER = "mp3_merger";

    Animation push_animation;
    ImageView img_back;
    RelativeLayout rltv_mp3_cutter, rltv_mp3_merger;

    RelativeLayout rel_native_ad;
    AdRequest native_ad_request;
    UnifiedNativeAd unified_native_ad;

    AdRequest interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;


    /**
     * The folder chosen by createFolder. It is either a directory on external storage or a private
     * app directory.
     */
    File destination;
    boolean isPresent;
    /**
     * The audio item returned by the picker, kept until Mp3CutterScreen passes it on as intent
     * data.
     */
    Uri uri;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_function);

        // Stored before any consent flow can run, so AdMobConsent can hand this instance to
        // PPNClass.
        app_function_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        findID();
    }

    /**
     * Besides binding the views, this creates the output folder before any click listener exists.
     */
    private void findID() {
        img_back = findViewById(R.id.img_back);
        rltv_mp3_cutter = findViewById(R.id.rltv_mp3_cutter);
        rltv_mp3_merger = findViewById(R.id.rltv_mp3_merger);


        //-----Create Folder-----

        createFolder();

        //-----Create Folder-----



        PushDownAnim.setPushDownAnimTo(rltv_mp3_cutter, rltv_mp3_merger)
                .setScale(1, 10.0f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)


                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both tiles share one listener, so the clicked view's identity picks the
                        // flow. Any other view does nothing.
                        if(view == rltv_mp3_cutter)
                        {
                            PermissionDilogCutter();
                        }
                        else if(view == rltv_mp3_merger)
                        {
                            PermissionDilogMerger();
                        }
                    }
                });


        // Plays the push animation and then goes through onBackPressed, so the arrow passes the
        // same interstitial gate as the system back key.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    /**
     * Requests all seven permissions as one batch. onPermissionsChecked runs once Dexter has a
     * result for the whole batch and opens the picker at that point.
     */
    private void PermissionDilogCutter() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.MEDIA_CONTENT_CONTROL,
                        Manifest.permission.CHANGE_CONFIGURATION,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // Wraps an ACTION_PICK on MediaStore audio in a chooser. Request code 101
                        // is what onActivityResult matches to continue the cutter flow.
                        Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(mediaChooser, "Select Audio"), 101);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Lets Dexter go straight on to the system dialog without showing a custom
                        // rationale first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Asks for the same permission batch as the cutter, but no picker follows. The merger screen
     * opens through the interstitial gate.
     */
    private void PermissionDilogMerger() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.MEDIA_CONTENT_CONTROL,
                        Manifest.permission.CHANGE_CONFIGURATION,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

                        // Set before ShowInterstitialAd so NextScreen, whether called directly or
                        // from onAdClosed, knows to open the merger.
                        action_name = MP3_MERGER;
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                        {
                            ShowInterstitialAd();
                        }
                        else
                        {
                            Mp3MergerScreen();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's result is handled. The null check on data is the only test before the
        // cutter flow continues.
        if (requestCode == 101) {
            if (data != null) {
                uri = data.getData();

                // Recorded here rather than at the tile click because the cutter flow resumes only
                // after the picker returns.
                action_name = MP3_CUTTER;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                {
                    ShowInterstitialAd();
                }
                else
                {
                    Mp3CutterScreen();
                }
            }
        }
    }

    private void createFolder() {
        // When external storage is mounted, a folder named after the app_name string is made at
        // its root, and mkdirs runs only if the folder is missing. Otherwise getDir supplies a
        // private directory under the same name.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        //-----Admob-----

        try
        {
            // Runs on every resume, so coming back from the cutter or merger reloads the ads. Any
            // exception is swallowed so ad setup cannot stop the screen from resuming.
            AdMobConsent();
        }
        catch (Exception e){}
    }

    /**
     * REMOVE_ADS or being offline hides the ad area. A non-EEA user, or an EEA user with
     * ADS_CONSENT_SET, goes to AdsProcess. For example, EEA_USER true with ADS_CONSENT_SET false
     * hands off to DoConsentProcess and loads no ads on this pass.
     */
    private void AdMobConsent()
    {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if (PPNClass.isOnline(AppFunctionActivity.this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        PPNClass.DoConsentProcess(AppFunctionActivity.this,app_function_activity);
                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }

    private void AdsProcess()
    {
        // The flag is saved by the application class at startup from the installer check. When it
        // is false the native area is hidden and ad_mob_interstitial stays null, so
        // ShowInterstitialAd always falls through to NextScreen.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            LoadUnifiedNativeAd();
            LoadInterstitialAd();
        }
        else
        {
            HideViews();
        }
    }

    private void HideViews()
    {
        // Looked up on each call because findID does not bind this view.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadUnifiedNativeAd()
    {
        // The ad unit id comes from PPNHelper, which the application class fills in at startup.
        AdLoader.Builder builder = new AdLoader.Builder(this, PPNHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Show the ad.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                // The view is inflated without a parent. Clearing the frame before adding means a
                // later load replaces the old ad view instead of stacking a new one on top.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load is only logged, and the frame keeps whatever it held before.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The AdMob network extra "npa" set to "1" requests non-personalized ads. It is attached
        // only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
        {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView)
    {
        // Kept in a field so onPause and onDestroy can release it.
        this.unified_native_ad = unifiedNativeAd;
        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Each asset view is registered with adView so the SDK can track clicks and impressions on
        // it.
        View icon = adView.findViewById(R.id.ad_app_icon);
        View headline = adView.findViewById(R.id.ad_headline);
        View body = adView.findViewById(R.id.ad_body);
        View stars = adView.findViewById(R.id.ad_stars);
        View price = adView.findViewById(R.id.ad_price);
        View store = adView.findViewById(R.id.ad_store);
        View advertiser = adView.findViewById(R.id.ad_advertiser);
        View call_to_action = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(icon);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setStarRatingView(stars);
        adView.setPriceView(price);
        adView.setStoreView(store);
        adView.setAdvertiserView(advertiser);
        adView.setCallToActionView(call_to_action);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        ImageView ivAdImage = adView.findViewById(R.id.ad_image);
        // The static image view is hidden, which leaves the registered media view to show the ad's
        // main content.
        ivAdImage.setVisibility(View.GONE);

        ((TextView) headline).setText(unifiedNativeAd.getHeadline());
        ((TextView) body).setText(unifiedNativeAd.getBody());
        ((Button) call_to_action).setText(unifiedNativeAd.getCallToAction());

        // A missing icon collapses its view with GONE. The other missing assets below use
        // INVISIBLE and keep their space.
        if (unifiedNativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            ((ImageView) icon).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getPrice() == null) {
            price.setVisibility(View.INVISIBLE);
        } else {
            price.setVisibility(View.VISIBLE);
            ((TextView) price).setText(unifiedNativeAd.getPrice());
        }
        if (unifiedNativeAd.getStore() == null) {
            store.setVisibility(View.INVISIBLE);
        } else {
            store.setVisibility(View.VISIBLE);
            ((TextView) store).setText(unifiedNativeAd.getStore());
        }
        if (unifiedNativeAd.getStarRating() == null) {
            stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) stars).setRating(unifiedNativeAd.getStarRating().floatValue());
            stars.setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiser).setText(unifiedNativeAd.getAdvertiser());
            advertiser.setVisibility(View.VISIBLE);
        }

        // These five calls run after the null checks and override them. Body, store and price
        // always end GONE, and stars and advertiser always end VISIBLE, even when their asset was
        // null.
        body.setVisibility(View.GONE);
        stars.setVisibility(View.VISIBLE);
        advertiser.setVisibility(View.VISIBLE);
        store.setVisibility(View.GONE);
        price.setVisibility(View.GONE);

        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad held from the last successful load.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, and the next onResume starts a fresh load through AdMobConsent.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    /**
     * Builds a request with the same npa rule as the native ad. It then creates a new
     * InterstitialAd on each call, so every resume replaces the previous instance.
     */
    private void LoadInterstitialAd()
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
            {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(PPNHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            // Of these callbacks, only onAdClosed does any work.
            ad_mob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    super.onAdOpened();

                }

                public void onAdClosed() {
                    // Continue to the pending screen once the ad is closed.

                    super.onAdClosed();
                    // Continues to the destination recorded in action_name, so closing the ad
                    // completes the action the user started.
                    NextScreen();
                }
            });
        }
        catch (Exception p){
            // On failure the stack trace is printed, and ad_mob_interstitial may still hold an
            // earlier instance or null.
            p.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With ads enabled, finishing waits until the interstitial closes, or happens at once if
        // no ad is loaded.
        action_name = BACK;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            ShowInterstitialAd();
        }
        else
        {
            BackScreen();
        }
    }

    private void ShowInterstitialAd()
    {
        //---Admob Ads---

        if(ad_mob_interstitial != null)
        {
            // A null or still-loading interstitial skips straight to NextScreen. For example,
            // tapping the merger right after resume, before the load completes, opens
            // MergeAudioActivity without an ad.
            if(ad_mob_interstitial.isLoaded())
            {
                // NextScreen is deferred to the listener's onAdClosed instead of being called
                // here.
                ad_mob_interstitial.show();
            }
            else
            {
                NextScreen();
            }
        }
        else
        {
            NextScreen();
        }
    }

    private void NextScreen()
    {
        // A value that matches none of the three constants does nothing.
        if(action_name.equalsIgnoreCase(BACK))
        {
            BackScreen();
        }
        else if(action_name.equalsIgnoreCase(MP3_CUTTER))
        {
            Mp3CutterScreen();
        }
        else if(action_name.equalsIgnoreCase(MP3_MERGER))
        {
            Mp3MergerScreen();
        }
    }

    private void BackScreen()
    {
        // Calls finish directly instead of the default back handling, which is overridden above.
        finish();
    }

    private void Mp3CutterScreen()
    {
        Intent intent = new Intent(AppFunctionActivity.this, MP3CutterActivity.class);
        // Passes the picked audio URI as the intent's data.
        intent.setData(uri);
        startActivity(intent);
    }

    private void Mp3MergerScreen()
    {
        startActivity(new Intent(AppFunctionActivity.this, MergeAudioActivity.class));
    }
}
