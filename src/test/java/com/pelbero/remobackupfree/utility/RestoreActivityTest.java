/*
 * Robolectric tests of RestoreActivity restoring a vCard backup into the contacts provider that
 * HostContacts installs. Each test starts from a file in Remo/Backup/.Contacts holding two cards,
 * answers the duplicate dialog with keep or replace, waits for the activity to finish, and reads
 * the provider's cards back. One test reaches RestoreActivity from a row of
 * ViewBackupFilesActivity; the other restores the same file repeatedly to check how duplicates are
 * handled.
 */
package com.pelbero.remobackupfree.utility;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.pelbero.manage.contactsmanager.sirius.ViewBackupFilesActivity;
import com.pelbero.remobackupfree.HostContacts;
import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    /**
     * Two cards: Ann, with a UID and a cell number, and Bob, with no UID and a work email. The
     * tests look for these exact lines in the exported cards.
     */
    private static final String CARDS = "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:ann-1\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:111\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Roe\r\nEMAIL;TYPE=WORK:bob@example.com\r\nEND:VCARD\r\n";

    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostContacts.install();
        // A .vcf file in the .Contacts backup folder, which is where ViewBackupFilesActivity lists
        // it as row 0 in the first test.
        file = new File(Environment.getExternalStorageDirectory(), "Remo/Backup/.Contacts/mine_1.vcf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CARDS.getBytes(UTF_8));
    }

    /** Runs RestoreActivity on the intent, keeping or replacing duplicates, and returns its progress dialog. */
    private ProgressDialog restore(Intent intent, boolean replace) {
        RestoreActivity act = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        // Idled so the duplicate-choice dialog posted by the activity is showing before its radio
        // buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(replace ? R.id.radio_replace_duplicate : R.id.radio_keep_duplicate).performClick();
        ask.findViewById(R.id.dialogButtonOK).performClick();
        Wait.until(act::isFinishing);
        // Once the activity has finished, the latest dialog is the progress dialog, which is
        // returned so the caller can check its final progress.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingABackupRowRestoresItsFileInApp() throws Exception {
        ViewBackupFilesActivity backups = Robolectric.buildActivity(ViewBackupFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = backups.findViewById(R.id.lv_backup_files);
        BackupRestoreArrayAdapter.ViewHolder row = (BackupRestoreArrayAdapter.ViewHolder) lv.getAdapter().getView(0, null, lv).getTag();
        row.image.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("path"));

        // A progress of 100 means the restore ran to the end; keeping duplicates on an empty
        // provider still gives exactly two contacts.
        assertEquals(100, restore(intent, false).getProgress());
        List<String> list = HostContacts.vCards();
        String cards = list.toString();
        assertEquals(cards, 2, list.size());
        assertTrue(cards, cards.contains("FN:Ann Lee\r\nTEL;TYPE=CELL:111\r\n"));
        assertTrue(cards, cards.contains("FN:Bob Roe\r\nEMAIL;TYPE=WORK:bob@example.com\r\n"));
    }

    @Test
    public void restoringAgainReplacesOrKeepsTheCardsContacts() throws Exception {
        Intent intent = new Intent(app, RestoreActivity.class).putExtra("path", file.getPath());
        restore(intent, true);
        // Changes only field values, so the second replace run must swap both cards' details
        // rather than add new contacts.
        Files.write(file.toPath(), CARDS.replace("111", "222").replace("bob@", "rob@").getBytes(UTF_8));
        restore(intent, true);
        List<String> list = HostContacts.vCards();
        String cards = list.toString();
        assertEquals(cards, 2, list.size());
        assertTrue(cards, cards.contains("TEL;TYPE=CELL:222") && cards.contains("rob@example.com"));
        assertFalse(cards, cards.contains("111") || cards.contains("bob@"));

        // Keeping duplicates adds both cards again beside the two replaced ones, so 2 + 2 = 4
        // contacts.
        restore(intent, false);
        assertEquals(4, HostContacts.vCards().size());
    }
}
