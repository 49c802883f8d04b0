/*
 * End-to-end cutter tests. The helper goes through the hub's cutter tile and the picker result to
 * reach the cutter's intent. The tests then type the times, press cut and wait for the
 * asynchronous ffmpeg run to end.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void cutWritesThePartBetweenStartAndEndAndMyCreationListsIt() throws Exception {
        MP3CutterActivity cutter = openCutter(Phone.song("song.mp3", 5));
        // The name shown comes from the resolved path; the pattern allows extra characters between
        // "song" and ".mp3".
        assertTrue(((TextView) cutter.findViewById(R.id.txt_name)).getText().toString().matches("song.*\\.mp3"));
        ((EditText) cutter.findViewById(R.id.edt_start)).setText("1");
        ((EditText) cutter.findViewById(R.id.edt_end)).setText("3");

        cutter.findViewById(R.id.btn_cut).performClick();
        // Success calls PreviewScreen, which finishes the cutter, so isFinishing marks the end of
        // the run.
        Phone.waitFor(cutter::isFinishing);

        // The creation screen is built from the intent PreviewScreen started, and it then lists
        // the app folder.
        Robolectric.buildActivity(MyCreationActivity.class, shadowOf(cutter).getNextStartedActivity()).setup();
        assertEquals(1, MyCreationActivity.array_songs.size());
        File cut = MyCreationActivity.array_songs.get(0);
        assertTrue(cut.getName().matches("Cut_\\d+\\.mp3"));
        // Cutting from 1 to 3 seconds of a 5 second song leaves 2 seconds, within 0.2 for frame
        // rounding.
        assertEquals(2.0, Phone.seconds(cut), 0.2);
    }

    @Test
    public void emptyEndTimeFailsAndTheUserStaysButAPathlessPickClosesTheCutter() throws Exception {
        MP3CutterActivity cutter = openCutter(Phone.song("song.mp3", 2));
        ((EditText) cutter.findViewById(R.id.edt_start)).setText("1");

        cutter.findViewById(R.id.btn_cut).performClick();
        // onFailure only logs under this tag, so the test waits for that log entry and then checks
        // that the screen stayed open and the folder is empty.
        Phone.waitFor(() -> !ShadowLog.getLogsForTag("FFMPEG :").isEmpty());
        assertFalse(cutter.isFinishing());
        assertEquals(0, Phone.APP_FOLDER.list().length);

        // Media id 999 resolves to no path, so onCreate shows the toast and finishes.
        MP3CutterActivity pathless = openCutter(new Intent().setData(Uri.parse("content://media/external/audio/media/999")));
        assertEquals("Select an audio file", ShadowToast.getTextOfLatestToast());
        assertTrue(pathless.isFinishing());
    }

    /** The hub's cutter tile, the picker's answer and the screen that the hub opens with it. */
    private static MP3CutterActivity openCutter(Intent song) throws Exception {
        Activity hub = StartApp.launch();
        hub.findViewById(R.id.rltv_mp3_cutter).performClick();
        ShadowActivity screen = shadowOf(hub);
        // The hub opens the cutter only after the picker returns RESULT_OK with the song.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, song);
        return Robolectric.buildActivity(MP3CutterActivity.class, screen.getNextStartedActivity()).setup().get();
    }
}
