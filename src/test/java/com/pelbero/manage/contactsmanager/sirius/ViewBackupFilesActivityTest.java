/*
 * Opens the contacts backup list from its tile on the contacts screen, then tests emailing and
 * deleting ticked files, and the empty case that leads through EmptyBackupFilesActivity back to a
 * new backup. Before any screen is built, setUp clears the adapter's checked items through a
 * static call and installs HostContacts.
 */
package com.pelbero.manage.contactsmanager.sirius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbero.remobackupfree.EmptyBackupFilesActivity;
import com.pelbero.remobackupfree.HostContacts;
import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.Wait;
import com.pelbero.remobackupfree.utility.BackupRestoreArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewBackupFilesActivityTest {

    private Application app;
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Remo/Backup/.Contacts");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackupRestoreArrayAdapter.setCheckedItems();
        HostContacts.install();
    }

    /** Opens the backups screen from the contacts tile, as a user would. */
    private ViewBackupFilesActivity openFromTile() {
        // Going through the tile also checks that it starts ViewBackupFilesActivity.
        Robolectric.buildActivity(ContactHomeActivity.class).setup().get().findViewById(R.id.lv_see_backup).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewBackupFilesActivity.class.getName(), intent.getComponent().getClassName());
        ViewBackupFilesActivity act = Robolectric.buildActivity(ViewBackupFilesActivity.class, intent).setup().get();
        // Runs work the list screen posted on start before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void emailsAndDeletesTheTickedFiles() throws Exception {
        dir.mkdirs();
        File a = new File(dir, "a_1.vcf"), b = new File(dir, "b_2.vcf");
        // Empty files are enough, since the test only uses their names.
        a.createNewFile();
        b.createNewFile();
        ViewBackupFilesActivity act = openFromTile();
        ListView list = act.findViewById(R.id.lv_backup_files);
        assertEquals(2, list.getAdapter().getCount());

        act.findViewById(R.id.btn_email).performClick();
        // Email with nothing ticked only toasts.
        assertEquals(app.getString(R.string.select_something), ShadowToast.getTextOfLatestToast());

        android.view.View row = list.getAdapter().getView(0, null, list);
        // Rows show names without .vcf, so the ticked file's path is rebuilt from the row.
        File ticked = new File(dir, ((TextView) row.findViewById(R.id.name)).getText() + ".vcf");
        ((CheckBox) row.findViewById(R.id.item_check_box)).performClick();
        act.findViewById(R.id.btn_email).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent sits inside the chooser and carries only the ticked file's file URI.
        assertEquals(Collections.singletonList(Uri.fromFile(ticked)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        act.findViewById(R.id.btn_delete).performClick();
        // Deletion ends with the screen finishing and starting itself again, which is checked
        // below.
        Wait.until(act::isFinishing);
        assertFalse(ticked.exists());
        // Only the unticked file is left.
        assertEquals(1, dir.listFiles().length);
        assertEquals(ViewBackupFilesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoFilesItLinksToANewBackup() {
        ViewBackupFilesActivity act = openFromTile();
        // With no files the screen finishes at once and starts the empty screen, passing TYPE 4.
        assertTrue(act.isFinishing());
        Intent empty = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyBackupFilesActivity.class.getName(), empty.getComponent().getClassName());
        assertEquals(4, empty.getIntExtra("TYPE", 0));

        Robolectric.buildActivity(EmptyBackupFilesActivity.class, empty).setup().get()
                .findViewById(R.id.tv_take_backup).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("BACKUP", false));
        Robolectric.buildActivity(ContactHomeActivity.class, home).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_file_name) != null);
    }
}
