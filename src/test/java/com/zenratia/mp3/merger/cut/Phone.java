/*
 * Makes a Robolectric sandbox look like a phone for the screen tests. setUp resets the state that
 * tests share: it mounts a folder under target as external storage, empties the app folder, grants
 * permissions and clears Dexter's static instance. song stores a tone through the shadow
 * MediaStore and writes a real mp3 at the path the store reports, and seconds measures a file with
 * ffprobe. waitFor, tapRow and answer drive the views and the main looper, where ffmpeg's
 * callbacks arrive from another thread. Both ffmpeg and ffprobe must be on the PATH, because run
 * fails the test when either exits with a nonzero status.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: a phone's storage, permissions, media and taps for the screens. */
final class Phone {
    /** One folder for every test: MyCreationActivity.SD_PATH is read once per sandbox. */
    static final File STORAGE = new File("target/sdcard").getAbsoluteFile();
    static final File APP_FOLDER = new File(STORAGE, "Audio Cutter and merger");

    /** Storage mounted, the app folder empty, the hub's permissions granted and Dexter idle. */
    static void setUp() throws Exception {
        // Environment.getExternalStorageDirectory now gives STORAGE, so the app's paths resolve
        // under target/sdcard.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is made first because listFiles gives null for a missing folder, and the loop
        // would then throw.
        APP_FOLDER.mkdirs();
        // Only direct entries are deleted; a subfolder that still has files fails to delete and
        // stays.
        for (File file : APP_FOLDER.listFiles()) {
            file.delete();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.MEDIA_CONTENT_CONTROL,
                Manifest.permission.CHANGE_CONFIGURATION, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The field is looked up by its name, so if Dexter renames it this throws
        // NoSuchFieldException; nulling it means the next Dexter call builds a fresh instance
        // rather than reusing one from an earlier test.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A tone of this length stored through the phone's MediaStore, made with ffmpeg: the
     * picker's answer for it. Its file is named after the display name. */
    static Intent song(String displayName, int seconds) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column gives the file path the store recorded for the new row, and the tone is
        // written at that path so the uri points to real audio.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // ffmpeg does not create missing folders, so the parent is made here.
            file.getParentFile().mkdirs();
            // -y overwrites a file left by an earlier run; lavfi's sine source makes a tone of the
            // given length, and libmp3lame encodes it, so song("a.mp3", 5) yields about 5 s of
            // mp3.
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "libmp3lame", file.getPath());
        }
        // The intent carries only the uri as its data, which is the shape of a picker's result.
        return new Intent().setData(uri);
    }

    static double seconds(File file) throws Exception {
        // csv=p=0 prints the duration bare, as a line such as 5.0 with a newline, so trim leaves a
        // number that parses.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getPath()).trim());
    }

    /** Runs the main looper until the condition holds, while ffmpeg works on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s of wall time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the tasks posted to the main looper, then sleeps 20 ms to give the
            // worker thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails here instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** A finger's tap on the row at this index; returns the dialog that it opens. */
    static Dialog tapRow(RecyclerView list, int index) {
        // The index counts laid-out child views, not adapter positions, so index 0 is the first
        // visible row; an index out of range gives null.
        View row = list.getChildAt(index);
        // Row bounds are relative to the list, so the centre is in the list's coordinates: a row
        // at left 0, width 320, top 100, height 60 gives (160, 130).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The events go to the list, which passes them to the row as a real touch would; the up
        // follows 50 ms after the down, well under the long-press timeout, so the pair counts as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // If the tap opens no dialog, this gives whichever dialog showed before, or null.
        return ShadowDialog.getLatestDialog();
    }

    /** A tap on a button of the alert dialog that shows last. */
    static void answer(int button) {
        // The button is a DialogInterface.BUTTON_* constant; a button the dialog does not have
        // gives null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String run(String... command) throws Exception {
        // stderr goes to /dev/null so ffmpeg's stderr chatter cannot fill an unread pipe and stall
        // the process.
        Process process = new ProcessBuilder(command).redirectError(new File("/dev/null")).start();
        // The \A delimiter makes the whole stream one token; empty output gives "" through
        // hasNext.
        Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
        String output = scanner.hasNext() ? scanner.next() : "";
        // waitFor is called only after stdout has been read to its end; a nonzero exit fails the
        // test.
        assertTrue(process.waitFor() == 0);
        return output;
    }
}
