/*
 * Drives the contacts screen through its tiles: backing contacts up to .vcf files under
 * Remo/Backup/.Contacts, cancelling a backup, handing a picked file to a vCard viewer, deleting
 * all contacts and picking one. HostContacts.install runs before each test, and contacts are
 * seeded through the app's ContentResolver as one raw contact with a name row and a phone row. A
 * backup reports its outcome by starting DialogueBoxForContactsBackUp, which backUp builds from
 * the started intent to read the message. Delete-all reports on an AlertDialog that follows its
 * progress dialog.
 */
package com.pelbero.manage.contactsmanager.sirius;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbero.remobackupfree.DialogueBoxForContactsBackUp;
import com.pelbero.remobackupfree.HostContacts;
import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactHomeActivityTest {

    private Application app;
    /**
     * The folder the screen backs up into and offers for restore; tests list it and write files
     * into it.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Remo/Backup/.Contacts");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostContacts.install();
    }

    private ContactHomeActivity start() {
        ContactHomeActivity act = Robolectric.buildActivity(ContactHomeActivity.class).setup().get();
        // Runs work the screen posted during creation before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private void addContact(String name, String phone) {
        // The new raw contact's id is taken from the last segment of the returned URI.
        Uri raw = app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
        // The same values are reused, so the phone row keeps the raw contact id; Phone.NUMBER and
        // StructuredName.DISPLAY_NAME both name the DATA1 column, so the number overwrites the
        // name there.
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, phone);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    /** Types the name into the backup dialog and returns the message of the result screen. */
    private String backUp(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_file_name)).setText(name);
        d.findViewById(R.id.dialogButtonOK).performClick();
        // The backup job finishes asynchronously by starting an activity, so wait for it, then
        // build the result screen from that intent.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(DialogueBoxForContactsBackUp.class, shadowOf(app).getNextStartedActivity()).setup();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void backupWritesEveryContactToANewFile() throws Exception {
        addContact("Ann Lee", "555-1");
        addContact("Bob Roe", "555-2");
        start().findViewById(R.id.lv_export).performClick();
        assertEquals("2 Contacts Backed Up", backUp("work"));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("work_\\d+\\.vcf"));
        String text = new String(Files.readAllBytes(files[0].toPath()), UTF_8);
        // Counts cards by splitting on the card start: two cards give three pieces, hence two.
        assertEquals(2, text.split("BEGIN:VCARD\r\n").length - 1);
        assertTrue(text, text.contains("FN:Ann Lee\r\nTEL;TYPE=CELL:555-1\r\nEND:VCARD\r\n"));
        // The expected order matches insertion, with Bob's card closing the file.
        assertTrue(text, text.endsWith("FN:Bob Roe\r\nTEL;TYPE=CELL:555-2\r\nEND:VCARD\r\n"));
    }

    @Test
    public void backupNeedsANameAndSaysWhenThereAreNoContacts() {
        start().findViewById(R.id.lv_export).performClick();
        // OK with an empty name only toasts and leaves the dialog up, so backUp below fills in
        // that same dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(app.getString(R.string.enter_file_name), ShadowToast.getTextOfLatestToast());
        assertEquals("No Contacts Available", backUp("empty"));
    }

    /** Names a backup in the dialog on screen, presses OK, then Cancel on the progress shown. */
    private static ProgressDialog okThenCancel() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_file_name)).setText("early");
        d.findViewById(R.id.dialogButtonOK).performClick();
        // The progress dialog becomes the latest dialog right after OK.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so the dismissal posted by Cancel takes effect before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return progress;
    }

    @Test
    public void backupCancelledBeforeTheServiceIsBoundClosesItsProgress() {
        // Binding to VcfIO fails, so Cancel arrives while no service is bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, VcfIO.class));
        start().findViewById(R.id.lv_export).performClick();
        assertFalse(okThenCancel().isShowing());
        // Second path: the BACKUP extra makes the screen open the name dialog on start, and Cancel
        // there must close the progress too.
        Robolectric.buildActivity(ContactHomeActivity.class, new Intent().putExtra("BACKUP", true)).setup();
        assertFalse(okThenCancel().isShowing());
    }

    @Test
    public void restoreHandsThePickedFileToTheVCardViewer() throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "a_1.vcf").toPath(), "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes(UTF_8));
        Files.write(new File(dir, "b_2.vcf").toPath(), "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes(UTF_8));
        start().findViewById(R.id.lv_import).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.list_to_pick);
        assertEquals(2, list.getAdapter().getCount());
        // Rows show names without .vcf, which the last assertion adds back to rebuild the file's
        // path.
        String shown = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString();
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // Restore does not import here; it starts a view intent typed text/x-vcard on the picked
        // file.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals(new File(dir, shown + ".vcf").getPath(), view.getData().getPath());
    }

    @Test
    public void restoreWithoutBackupFilesSaysSo() {
        start().findViewById(R.id.lv_import).performClick();
        assertEquals(app.getString(R.string.no_backup_files), ShadowToast.getTextOfLatestToast());
    }

    private String deleteAll(ContactHomeActivity act) {
        act.findViewById(R.id.lv_delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait ends only when the result dialog is
        // the newest.
        Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed so the screen has no open dialog before the next call.
        result.dismiss();
        return shadowOf(result).getMessage().toString();
    }

    @Test
    public void deleteAllDeletesEveryContactAndCountsThem() throws Exception {
        ContactHomeActivity act = start();
        // With no contacts, delete-all shows this message rather than a zero count.
        assertEquals("No Backup Available", deleteAll(act));
        addContact("Ann Lee", "555-1");
        addContact("Bob Roe", "555-2");
        assertEquals("Contacts Deleted: 2", deleteAll(act));
        // vCards reads the stored contacts back, so an empty list means none are left.
        assertEquals(0, HostContacts.vCards().size());
    }

    @Test
    public void seeContactsPicksFromTheContactsList() {
        start().findViewById(R.id.lv_see_contact).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // See contacts starts the system picker on the contacts URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
    }
}
