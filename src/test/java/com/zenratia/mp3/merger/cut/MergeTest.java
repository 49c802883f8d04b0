/*
 * Tests the merge screen. Two slots are filled through pickers with request codes 101 and 102. The
 * merge button then either runs ffmpeg and opens the creation screen, or refuses when a slot has
 * no path.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void mergeMixesBothSlotsAndOpensMyCreation() throws Exception {
        MergeAudioActivity merge = openMerge();
        pick(merge, R.id.rltv_music1, 101, Phone.song("one.mp3", 3));
        pick(merge, R.id.rltv_music2, 102, Phone.song("two.mp3", 2));
        assertTrue(((TextView) merge.findViewById(R.id.txt1)).getText().toString().matches("one.*\\.mp3"));
        assertTrue(((TextView) merge.findViewById(R.id.txt2)).getText().toString().matches("two.*\\.mp3"));

        merge.findViewById(R.id.img_merge).performClick();
        // The merge runs asynchronously, and finishing marks its end; by then the progress dialog
        // must be dismissed.
        Phone.waitFor(merge::isFinishing);
        assertFalse(merge.progressDialog.isShowing());

        Intent next = shadowOf(merge).getNextStartedActivity();
        Robolectric.buildActivity(MyCreationActivity.class, next).setup();
        assertEquals(1, MyCreationActivity.array_songs.size());
        File merged = MyCreationActivity.array_songs.get(0);
        assertTrue(merged.getName().matches("Merge_\\d+\\.mp3"));
        // Inputs of 3 and 2 seconds give 3 seconds, as long as the longer one, so the files are
        // mixed rather than joined end to end, which would give 5.
        assertEquals(3.0, Phone.seconds(merged), 0.2);
    }

    @Test
    public void mergeWithAnEmptySlotOrAPathlessPickTellsTheUserAndRunsNothing() throws Exception {
        MergeAudioActivity merge = openMerge();
        pick(merge, R.id.rltv_music1, 101, Phone.song("one.mp3", 1));
        pick(merge, R.id.rltv_music2, 102, new Intent().setData(Uri.parse("content://media/external/audio/media/999")));
        // A pick that resolves to no path leaves the slot's placeholder text.
        assertEquals("Select audio 2", ((TextView) merge.findViewById(R.id.txt2)).getText().toString());

        merge.findViewById(R.id.img_merge).performClick();
        assertEquals("Select both audio files", ShadowToast.getTextOfLatestToast());
        // ffmpeg_task stays null, so no run started, and the folder stays empty.
        assertNull(merge.ffmpeg_task);
        assertFalse(merge.isFinishing());
        assertEquals(0, Phone.APP_FOLDER.list().length);
    }

    private static MergeAudioActivity openMerge() throws Exception {
        Activity hub = StartApp.launch();
        hub.findViewById(R.id.rltv_mp3_merger).performClick();
        return Robolectric.buildActivity(MergeAudioActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    private static void pick(Activity merge, int slot, int requestCode, Intent song) {
        merge.findViewById(slot).performClick();
        ShadowActivity screen = shadowOf(merge);
        assertEquals(requestCode, screen.getNextStartedActivityForResult().requestCode);
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, song);
    }
}
