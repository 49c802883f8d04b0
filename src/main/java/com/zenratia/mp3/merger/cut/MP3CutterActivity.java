/*
 * Lets the user cut a picked audio file between two times. onCreate resolves the intent's content
 * URI to a file path and closes the screen with a toast when there is none. The cut button builds
 * an ffmpeg argument list from that path and the two time fields. ExecuteFFMPEGTask runs the list
 * asynchronously and shows a non-cancelable progress dialog from onStart to onFinish. On success,
 * PreviewScreen swaps any open creation screen for a fresh one and closes this screen.
 */
package com.zenratia.mp3.merger.cut;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Calendar;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Cuts the audio that the hub picked (the intent's data) between a start and an end time, in
 * seconds, into a new MP3 in the app folder.
 */
public class MP3CutterActivity extends AppCompatActivity {

    /**
     * Set in onCreate; MergeAudioActivity finishes it before opening the creation screen.
     */
    public static Activity mp3_cutter_activity;

    Animation push_animation;

    ImageView img_back;
    TextView txt_name;
    EditText edt_start, edt_end;
    Button btn_cut;

    String path;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_cutter);

        // Stored before the path check, so the static field points at this instance even when a
        // pathless pick makes it finish at once.
        mp3_cutter_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_back = findViewById(R.id.img_back);
        txt_name = findViewById(R.id.txt_name);
        edt_start = findViewById(R.id.edt_start);
        edt_end = findViewById(R.id.edt_end);
        btn_cut = findViewById(R.id.btn_cut);

        // A null path ends the screen here, before the dialog and listeners exist, so no cut can
        // start without a source file.
        path = getRealPathFromURI(getIntent().getData());
        if (path == null) {
            Toast.makeText(this, "Select an audio file", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        txt_name.setText(new File(path).getName());

        progressDialog = new ProgressDialog(MP3CutterActivity.this);
        progressDialog.setTitle("Extracting");
        progressDialog.setMessage("Cut Audio...");
        progressDialog.setCancelable(false);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);

                // The hub has created the app folder.
                String savedPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                        + "/Cut_" + Calendar.getInstance().getTimeInMillis() + ".mp3";
                // -y lets ffmpeg overwrite, and -ss and -to take the fields' text as typed. Start
                // 1 and end 3 on a 5 second song give a 2 second file, re-encoded with libmp3lame,
                // named Cut_ plus the current milliseconds. An empty end field makes ffmpeg fail,
                // and only the log shows it.
                String[] complexCommand = {"-y", "-i", path, "-ss", edt_start.getText().toString(),
                        "-to", edt_end.getText().toString(), "-c:a", "libmp3lame", savedPath};
                ExecuteFFMPEGTask(complexCommand);
            }
        });
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        // Only the first row is read. With no row the method returns null, which onCreate treats
        // as a failed pick.
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * On success the app moves to the creation screen. On failure the message is only logged and
     * the user stays here.
     */
    private void ExecuteFFMPEGTask(String[] cmd) {
        // execute returns at once and the callbacks come later, which is why progressDialog is
        // built in onCreate before any click can reach here.
        FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                // Runs when the run ends, so the dialog closes before or around the success move
                // and also after a failure.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                PreviewScreen();
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", message);
            }
        });
    }

    private void PreviewScreen() {
        // Finishing an existing creation screen first leaves only the newly started one on the
        // stack.
        if (MyCreationActivity.my_creation_activity != null) {
            MyCreationActivity.my_creation_activity.finish();
        }

        // Marks the next creation screen as not opened from home, so going back from it shows no
        // interstitial.
        PPNHelper.is_come_from_home = false;

        startActivity(new Intent(MP3CutterActivity.this, MyCreationActivity.class));
        finish();
    }
}
