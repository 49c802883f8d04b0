/*
 * Lets the user pick two audio files from the device media library, mixes them into one MP3 with
 * an FFmpeg amix command, and then opens the creations screen. onCreate wires the two pickers and
 * the merge button; onActivityResult turns each picked content URI into a file path stored in
 * path1 or path2, and the merge button needs both before it builds the command. ExecuteFFMPEGTask
 * shows a blocking progress dialog while FFmpeg runs, and on success closes the other screens
 * through their static references before starting MyCreationActivity. Separately, every onResume
 * runs the ad flow, which either hides the ad area or loads and fills a native ad, depending on
 * flags saved in FastSave.
 */
package com.zenratia.mp3.merger.cut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.Calendar;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class MergeAudioActivity extends AppCompatActivity {

    /**
     * Native ad currently on screen, kept so onPause and onDestroy can release it.
     */
    UnifiedNativeAd unified_native_ad;
    RelativeLayout rel_native_ad;
    AdRequest native_ad_request;

    FFtask ffmpeg_task;
    /**
     * Output folder picked by createFolder; savedPath is built from it.
     */
    File destination;
    boolean isPresent;

    /**
     * Set in onCreate and handed to the consent flow in AdMobConsent; static so the instance stays
     * reachable outside this object.
     */
    public static Activity mp3_merger_activity;

    Animation push_animation;

    ImageView img_back, img_merge;
    RelativeLayout rltv_music1, rltv_music2;
    TextView txt1, txt2;

    /**
     * path1 and path2 are absolute file paths read from the media store and stay null until a pick
     * resolves; savedPath is the MP3 that FFmpeg writes.
     */
    String path1,path2,savedPath;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);

        mp3_merger_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_back = findViewById(R.id.img_back);
        rltv_music1 = findViewById(R.id.rltv_music1);
        rltv_music2 = findViewById(R.id.rltv_music2);
        img_merge = findViewById(R.id.img_merge);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);

        // Has to run before savedPath is built below, because that string concatenates
        // destination.
        createFolder();

        progressDialog = new ProgressDialog(MergeAudioActivity.this);
        progressDialog.setTitle("Extracting");
        progressDialog.setMessage("Merge Audio...");
        // Not cancelable, so the back key cannot dismiss it while FFmpeg is still writing the
        // output.
        progressDialog.setCancelable(false);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // Only checks device support and logs the FFmpeg version output; the merge later uses the
        // same singleton.
        loadFFMpegBinary();

        rltv_music1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                Intent audioIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                // Request code 101 tells onActivityResult to fill the first slot; the second
                // picker uses 102 for the second slot.
                startActivityForResult(Intent.createChooser(audioIntent, "Select Audio"), 101);
            }
        });

        rltv_music2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                Intent audioIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(audioIntent, "Select Audio"), 102);
            }
        });

        // The timestamp is taken once, when the screen is created, so every merge started from
        // this instance targets the same file name, and the -y flag lets FFmpeg overwrite it.
        savedPath = destination + "/Merge_" + Calendar.getInstance().getTimeInMillis() + ".mp3";
        img_merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                // A pick whose path could not be resolved leaves its slot null and also ends here.
                if (path1 == null || path2 == null) {
                    Toast.makeText(MergeAudioActivity.this, "Select both audio files", Toast.LENGTH_SHORT).show();
                    return;
                }
                // amix overlays the first stream of each input rather than joining them end to
                // end, and duration=longest makes the output as long as the longer input: a 30 s
                // file mixed with a 45 s file gives 45 s, encoded with libmp3lame.
                String[] complexCommand = {"-y", "-i",path1, "-i",path2, "-filter_complex", "[0:0][1:0] amix=inputs=2:duration=longest", "-c:a", "libmp3lame", savedPath};
                ExecuteFFMPEGTask(complexCommand);
            }
        });

    }


    private void createFolder() {
        // Uses the public external folder named after the app when storage is mounted; otherwise
        // it falls back to a private app directory of the same name.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            destination = new File(Environment.getExternalStorageDirectory()
                    + "/" + getString(R.string.app_name));

            if (!destination.exists())
                destination.mkdirs();
        } else {
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a null intent is rejected; resultCode is not checked, and a null intent leaves the
        // earlier selection in place.
        if (reqCode == 101) {
            if (data != null) {
                path1 = getRealPathFromURI(data.getData());
                if (path1 != null) {
                    // The label shows only the file name, such as song.mp3 taken from its full
                    // path.
                    txt1.setText(new File(path1).getName());
                }
            }
        }
        if (reqCode == 102) {
            if (data != null) {
                path2 = getRealPathFromURI(data.getData());
                if (path2 != null) {
                    txt2.setText(new File(path2).getName());
                }
            }
        }
    }

    /**
     * Queries the content URI for the media store DATA column and returns the first row's value,
     * or null when the cursor has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    private void loadFFMpegBinary() {
        // On a device where the binary is not supported, this only logs; the merge button still
        // calls execute later.
        if (FFmpeg.getInstance(this).isSupported()) {
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :", "ffmpeg not supported!");
        }
    }

    private void versionFFmpeg() {
        FFmpeg.getInstance(this).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Log.d("VideoActivity", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("VideoActivity", message);
            }
        });
    }

    /**
     * The dialog is shown from onStart and dismissed from onFinish, so it covers the whole run
     * whether the run succeeds or fails.
     */
    private void ExecuteFFMPEGTask(String[] cmd) {
        ffmpeg_task = FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                // Success leaves this screen right away; the new file is seen on the creations
                // screen.
                PreviewScreen();
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);


            }

            @Override
            public void onFailure(String message) {
                // Failure is only logged, so the user stays here with both selections kept and can
                // tap merge again.
                Log.e("FFMPEG :", message);
            }
        });
    }

    /**
     * Closes other open screens, starts a fresh MyCreationActivity and finishes this one, so going
     * back from the creations screen does not return to the merge screen.
     */
    private void PreviewScreen() {

        FinishAllScreens();

        // Cleared just before the creations screen starts, so it reads false when that screen
        // opens.
        PPNHelper.is_come_from_home = false;

        Intent i = new Intent(MergeAudioActivity.this, MyCreationActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Each screen is finished only when its static reference is non-null.
     */
    private void FinishAllScreens() {

        if (MP3CutterActivity.mp3_cutter_activity != null) {
            MP3CutterActivity.mp3_cutter_activity.finish();
        }

        // An already open creations screen is closed here, and PreviewScreen then starts a new
        // one.
        if (MyCreationActivity.my_creation_activity != null) {
            MyCreationActivity.my_creation_activity.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ad area follows the saved flags each time the screen
        // returns, for example after the consent flow.
        AdMobConsent();
    }

    /**
     * With REMOVE_ADS set or no network, the ad area is hidden. An EEA user without stored consent
     * goes to the consent flow, and the ad area is left untouched. Everyone else continues to
     * AdsProcess.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
        } else {
            if (PPNClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        PPNClass.DoConsentProcess(this, mp3_merger_activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        }
    }

    private void AdsProcess() {

        // The flag defaults to false, so the ad area is hidden unless GOOGLE_PLAY_STORE_USER_ONLY
        // has been saved as true.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            LoadUnifiedNativeAd();

        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // The view is looked up on each call because the field is not set in onCreate.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, PPNHelper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflates the template, fills it, then replaces whatever ad the frame held
                // before, so repeated loads on resume never stack ads.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView ad_view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, ad_view);

                frameLayout.removeAllViews();
                frameLayout.addView(ad_view);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // On failure this only logs, and the ad area keeps its current state.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The npa extra set to 1 asks AdMob for non-personalized ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Stored in the field so the lifecycle methods can destroy this ad later.
        unified_native_ad = nativeAd;

        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View ad_app_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View call_to_action = adView.findViewById(R.id.ad_call_to_action);

        // Registering each asset view with the ad view lets the ads SDK attribute clicks and
        // impressions to those views.
        adView.setIconView(ad_app_icon);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(call_to_action);

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // The static image view is hidden, and the media view registered above shows the ad's main
        // content.
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        mainImageView.setVisibility(View.GONE);

        ((TextView) ad_headline).setText(unified_native_ad.getHeadline());

        ((TextView) ad_body).setText(unified_native_ad.getBody());
        ((Button) call_to_action).setText(unified_native_ad.getCallToAction());

        // The icon is hidden with GONE when missing. The optional text fields below use INVISIBLE,
        // which keeps their space.
        if (unified_native_ad.getIcon() == null) {
            ad_app_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_app_icon).setImageDrawable(unified_native_ad.getIcon().getDrawable());
            ad_app_icon.setVisibility(View.VISIBLE);
        }

        if (unified_native_ad.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(unified_native_ad.getPrice());
        }

        if (unified_native_ad.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(unified_native_ad.getStore());
        }

        if (unified_native_ad.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(unified_native_ad.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }

        if (unified_native_ad.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(unified_native_ad.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // These settings override the per-field choices above. Body, store and price always end
        // hidden, while stars and advertiser are always made visible, even when their value was
        // null and the view was left unfilled.
        ad_body.setVisibility(View.GONE);

        ad_stars.setVisibility(View.VISIBLE);

        ad_advertiser.setVisibility(View.VISIBLE);

        ad_store.setVisibility(View.GONE);

        ad_price.setVisibility(View.GONE);

        // Called after all asset views are registered and filled, so the SDK binds the ad to the
        // finished layout.
        adView.setNativeAd(unified_native_ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ad is released on every pause; the next onResume runs AdMobConsent again and may
        // load a new one.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity by default; BackScreen then calls
        // finish as well.
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }
}
