/*
 * Robolectric tests of the screen that manages bookmark backup files: listing the .xml files with
 * their dates, select all, emailing ticked files, deleting them, the empty-folder path to the
 * backup dialog, and restoring one file from its row. Each test writes files with
 * BookmarkData.write and opens the screen through the home activity's tile, so it gets the intent
 * the app really starts. It then drives the screen on the main looper, using Wait.until where work
 * runs off the main thread.
 */
package com.pelbero.remobackupfree;

import static com.pelbero.remobackupfree.BookmarkData.titles;
import static com.pelbero.remobackupfree.BookmarkData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbero.manage.bookmark.BookmarkBackUpRestoreHomeActivity;
import com.pelbero.remobackupfree.utility.BackupRestoreArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewAllManageBackupFilesActivityTest {

    /**
     * The backup folder from BookmarkData.setUp, where write puts its .xml files.
     */
    private File dir;
    /**
     * Set by open; row and the tests reach the manage screen's list through it.
     */
    private ListView list;

    @Before
    public void setUp() {
        dir = BookmarkData.setUp();
        // Called before each test because the adapter's checked items are reached through a static
        // method, so they can outlive a single activity.
        BackupRestoreArrayAdapter.setCheckedItems();
    }

    /** Opens the manage screen from the bookmark tile and waits for its listing. */
    private Activity open() {
        Activity home = Robolectric.buildActivity(BookmarkBackUpRestoreHomeActivity.class).setup().get();
        home.findViewById(R.id.lv_manage_bookmark_backup).performClick();
        // Built from the intent the home screen actually started, so any extras the screen needs
        // come from the tile click.
        Activity manage = Robolectric.buildActivity(ViewAllManageBackupFilesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        list = manage.findViewById(R.id.lv_backup_files);
        // Either the adapter appears or the activity finishes; finishing is the empty-folder path,
        // where the screen hands over to EmptyBackupFilesActivity.
        Wait.until(() -> list.getAdapter() != null || manage.isFinishing());
        return manage;
    }

    /** The list's own row view at position i, once the list has laid out its rows. */
    private View row(int i) {
        // ListView creates its child views only on layout, so the looper is idled first; before
        // that, getChildAt finds no rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsSelectsAllEmailsAndDeletesTickedFiles() {
        File a = write(dir, "a", "x");
        File b = write(dir, "b", "y");
        Activity manage = open();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.US);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Row order is not assumed. Each row's name plus .xml must be one of the files written
            // above, and its time text must equal the file's lastModified formatted as MMM dd yyyy
            // HH:mm:ss with US month names.
            File f = new File(dir, text(row(i), R.id.name) + ".xml");
            assertTrue(f.exists());
            assertEquals(sdf.format(f.lastModified()), text(row(i), R.id.time));
        }

        manage.findViewById(R.id.cb_select_all_mngbkmrks).performClick();
        assertTrue(((CheckBox) row(0).findViewById(R.id.item_check_box)).isChecked());
        assertTrue(((CheckBox) row(1).findViewById(R.id.item_check_box)).isChecked());

        manage.findViewById(R.id.btn_email).performClick();
        Intent chooser = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Compared as sets, so the order of the attachments does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))),
                new HashSet<>(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));

        // Finds the row named a by its text, since the test does not rely on row order; unticking
        // it leaves only b to delete.
        View rowA = text(row(0), R.id.name).equals("a") ? row(0) : row(1);
        ((CheckBox) rowA.findViewById(R.id.item_check_box)).setChecked(false);
        manage.findViewById(R.id.btn_delete).performClick();
        // Delete ends by finishing this screen and starting it again (checked below), so finishing
        // marks the deletion as done.
        Wait.until(manage::isFinishing);
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertEquals(ViewAllManageBackupFilesActivity.class.getName(), started(manage));
    }

    @Test
    public void emailAndDeleteWithNothingTickedToast() {
        File a = write(dir, "a", "x");
        Activity manage = open();
        String select = manage.getText(R.string.select_something).toString();

        manage.findViewById(R.id.btn_email).performClick();
        assertEquals(select, ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.btn_delete).performClick();
        assertEquals(select, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // When nothing is ticked, neither button starts a chooser or any other activity.
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertTrue(a.exists());
    }

    @Test
    public void noBackupFilesOpenTheEmptyScreenWhoseLinkOpensTheBackupDialog() {
        Activity manage = open();
        assertTrue(manage.isFinishing());
        Intent empty = shadowOf(manage).getNextStartedActivity();
        assertEquals(EmptyBackupFilesActivity.class.getName(), empty.getComponent().getClassName());
        // The bookmark screen passes TYPE 1 to the empty screen; the default of 0 would show the
        // extra was missing.
        assertEquals(1, empty.getIntExtra("TYPE", 0));

        Activity emptyScreen = Robolectric.buildActivity(EmptyBackupFilesActivity.class, empty).setup().get();
        emptyScreen.findViewById(R.id.tv_take_backup).performClick();
        Intent backup = shadowOf(emptyScreen).getNextStartedActivity();
        // The BACKUP extra makes the home screen open its backup dialog as soon as it starts, and
        // that dialog holds the file name field.
        assertTrue(backup.getBooleanExtra("BACKUP", false));
        Robolectric.buildActivity(BookmarkBackUpRestoreHomeActivity.class, backup).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_file_name));
    }

    @Test
    public void rowImageRestoresThatFileWithANotification() {
        write(dir, "a", "x", "y");
        open();
        // The adapter gives the restore image its row position as id.
        row(0).findViewById(0).performClick();
        NotificationManager nm = (NotificationManager) list.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The restore runs off the main thread, and its end shows up as the single notification it
        // posts.
        Wait.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("Bookmarks restore completed", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

        // The file held x and y, and each test starts with a fresh provider, so exactly those two
        // titles are inserted, in file order.
        assertEquals(Arrays.asList("x", "y"), titles());
    }
}
