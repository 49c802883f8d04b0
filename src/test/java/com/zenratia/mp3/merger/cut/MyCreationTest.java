/*
 * Tests the creation screen, which lists the .mp3 files of the app folder. open first writes empty
 * files into the folder, and tapping a row opens an options dialog. Each option is checked by what
 * it starts or writes through the content resolver. The ringtone test covers the write-settings
 * flow: the update runs at once when allowed, runs after the settings screen returns if granted
 * there, and is skipped if still denied.
 */
package com.zenratia.mp3.merger.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void listsTheMp3FilesAndARowOpensItsFile() throws Exception {
        MyCreationActivity screen = open("a.mp3", "b.mp3", "notes.txt");
        // The mp3 filter drops notes.txt. The rows are compared sorted because array_songs order
        // need not match name order.
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_nodata).getVisibility());

        Dialog options = Phone.tapRow(list(screen), 1);
        options.findViewById(R.id.rltv_openfile).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(MyCreationActivity.array_songs.get(1)), view.getData());
        assertEquals("audio/*", view.getType());
        assertFalse(options.isShowing());
    }

    @Test
    public void shareSendsTheFileAndCancelClosesTheOptions() throws Exception {
        MyCreationActivity screen = open("a.mp3");
        Phone.tapRow(list(screen), 0).findViewById(R.id.rltv_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share puts the file's URI in EXTRA_STREAM.
        assertEquals(Uri.fromFile(MyCreationActivity.array_songs.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Dialog options = Phone.tapRow(list(screen), 0);
        options.findViewById(R.id.rltv_cancel).performClick();
        assertFalse(options.isShowing());
        // Cancel only closes the dialog and starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        MyCreationActivity screen = open("a.mp3", "b.mp3");
        File first = MyCreationActivity.array_songs.get(0);
        File second = MyCreationActivity.array_songs.get(1);

        Phone.tapRow(list(screen), 0).findViewById(R.id.rltv_delete).performClick();
        // Negative on the confirm dialog keeps the file.
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());

        Phone.tapRow(list(screen), 0).findViewById(R.id.rltv_delete).performClick();
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        // A confirmed delete removes both the file and its row.
        assertEquals(Arrays.asList(second.getName()), rows(screen));

        Phone.tapRow(list(screen), 0).findViewById(R.id.rltv_delete).performClick();
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // Deleting the last file shows the no-data text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());
    }

    @Test
    public void ringtoneIsWrittenAtOnceOrAfterTheWriteSettingsScreen() throws Exception {
        MyCreationActivity screen = open("a.mp3");
        String path = MyCreationActivity.array_songs.get(0).getPath();

        pickContactAndConfirm(screen, "7");
        // Write settings are allowed by default, so contact 7's ringtone update runs at once.
        assertRingtone(screen, "7", path);

        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        // With WRITE_SETTINGS denied, the screen starts the manage-write-settings screen for a
        // result instead of writing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        pickContactAndConfirm(screen, "8");
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Returning still denied writes nothing, so only contact 7's update exists.
        assertEquals(1, shadowOf(screen.getContentResolver()).getUpdateStatements().size());

        pickContactAndConfirm(screen, "9");
        settings = shadowOf(screen).getNextStartedActivityForResult();
        // Granting the permission while away makes the return write contact 9's ringtone, although
        // the result code is cancelled, so the screen checks the permission and not the result
        // code.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertRingtone(screen, "9", path);

        MyCreationActivity recreated = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // A fresh instance with no pending contact writes nothing on this result, so the count
        // stays at 2 (contacts 7 and 9).
        recreated.onActivityResult(MyCreationActivity.CODE_WRITE_SETTINGS_PERMISSION, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(screen.getContentResolver()).getUpdateStatements().size());
    }

    @Test
    public void emptyFolderShowsTheNoDataTextAndBackFinishes() throws Exception {
        MyCreationActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());

        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static MyCreationActivity open(String... names) throws Exception {
        for (String name : names) {
            new File(Phone.APP_FOLDER, name).createNewFile();
        }
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private static RecyclerView list(MyCreationActivity screen) {
        return screen.findViewById(R.id.rv_mywork);
    }

    /** The names on the rows that show once the list's animations are over, sorted. */
    private static List<String> rows(MyCreationActivity screen) {
        // Idles the main looper for a second so item animations end and removed rows leave the
        // RecyclerView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            names.add(((TextView) list(screen).getChildAt(i)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    /** Set as ringtone, the contact picker's answer, then YES. */
    private static void pickContactAndConfirm(MyCreationActivity screen, String contactId) {
        Phone.tapRow(list(screen), 0).findViewById(R.id.rltv_contact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The contact picker uses request code 101. The plain call that follows drains the same
        // start from the other queue, so later checks see only new intents.
        assertEquals(101, picker.requestCode);
        shadowOf(screen).getNextStartedActivity();

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER));
        cursor.setResults(new Object[][]{{contactId, "Ann", 1}});
        // One contact row with the given id is served for the URI the picker returns, so the
        // screen can read the contact from it.
        shadowOf(screen.getContentResolver()).setCursor(contact, cursor);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));

        // Positive confirms the set-as-ringtone question.
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void assertRingtone(MyCreationActivity screen, String contactId, String path) {
        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(screen.getContentResolver()).getUpdateStatements();
        // Only the newest update is checked: it must target the contact's URI and carry the file
        // path as CUSTOM_RINGTONE.
        ShadowContentResolver.UpdateStatement last = updates.get(updates.size() - 1);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId), last.getUri());
        assertEquals(path, last.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }
}
