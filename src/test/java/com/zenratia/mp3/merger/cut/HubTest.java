/*
 * Tests the hub screen. It creates the app folder and opens the merger directly. It opens the
 * cutter only after an audio picker returns a result, and passes the picked URI on.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void hubMakesTheFolderAndOpensMergerAndCutter() throws Exception {
        Activity hub = StartApp.launch();
        ShadowActivity screen = shadowOf(hub);
        assertTrue(Phone.APP_FOLDER.isDirectory());

        hub.findViewById(R.id.rltv_mp3_merger).performClick();
        assertEquals(MergeAudioActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.rltv_mp3_cutter).performClick();
        Intent chooser = screen.getNextStartedActivity();
        // The pick intent is wrapped in a chooser.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser is started for result with request code 101.
        assertEquals(101, screen.getNextStartedActivityForResult().requestCode);
        screen.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertNull(screen.getNextStartedActivity());

        hub.findViewById(R.id.rltv_mp3_cutter).performClick();
        Intent picked = new Intent().setData(Uri.parse("content://media/external/audio/media/1"));
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, picked);
        Intent cutter = screen.getNextStartedActivity();
        assertEquals(MP3CutterActivity.class.getName(), cutter.getComponent().getClassName());
        // The cutter gets the picked URI as its intent data, which getRealPathFromURI resolves.
        assertEquals(picked.getData(), cutter.getData());

        hub.findViewById(R.id.img_back).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void withoutMountedStorageHubAndMergerUseAPrivateFolder() {
        // With external storage unmounted, the hub and the merger must compute the same fallback
        // destination, so merged files land where the hub looks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppFunctionActivity hub = Robolectric.buildActivity(AppFunctionActivity.class).setup().get();
        assertTrue(hub.destination.isDirectory());
        MergeAudioActivity merge = Robolectric.buildActivity(MergeAudioActivity.class).setup().get();
        assertEquals(hub.destination, merge.destination);
    }
}
