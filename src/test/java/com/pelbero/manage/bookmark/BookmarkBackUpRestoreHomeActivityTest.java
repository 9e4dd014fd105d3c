/*
 * Drives the bookmark backup-and-restore screen the way a user would, tapping its tiles and
 * answering its dialogs, then checks the backup folder, the bookmark store, toasts and the next
 * screen started. Each test gets a fresh folder from BookmarkData.setUp and a freshly built
 * screen. BookmarkData.add and write seed bookmarks and backup files, and titles reads the store
 * back. Jobs show a progress dialog first and end on a result AlertDialog, which result waits for,
 * and openPicker must run before pick because pick works on the list openPicker stores.
 */
package com.pelbero.manage.bookmark;

import static com.pelbero.remobackupfree.BookmarkData.add;
import static com.pelbero.remobackupfree.BookmarkData.titles;
import static com.pelbero.remobackupfree.BookmarkData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbero.remobackupfree.BookmarkData;
import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.Wait;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkBackUpRestoreHomeActivityTest {

    /**
     * Folder the screen backs up into and restores from; tests count its files, so it must hold
     * only what the test itself writes.
     */
    private File dir;
    private Activity home;
    private ListView picker;

    @Before
    public void setUp() {
        dir = BookmarkData.setUp();
        // Built before any test seeds bookmarks, so the jobs are expected to read the store when
        // they run, not when the screen is created.
        home = Robolectric.buildActivity(BookmarkBackUpRestoreHomeActivity.class).setup().get();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Presses OK on whatever dialog is newest, so it has to be called while the confirm or name
     * dialog is still the latest one shown.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
    }

    private static Dialog nameDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_file_name)).setText(name);
        ok();
        return d;
    }

    /** The message of the result dialog a job ends with. */
    private static String result() {
        // A ProgressDialog is also an AlertDialog, so the wait passes over it and over the null
        // seen before any dialog, ending only once the job's result dialog is up.
        Wait.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the restore picker and returns the names its rows show, top first. */
    private List<String> openPicker() {
        tap(R.id.lv_restore_bookmark);
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.list_to_pick);
        Wait.until(() -> picker.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            names.add(((TextView) picker.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Picks a row and confirms the restore. */
    private void pick(int row) {
        picker.performItemClick(picker.getChildAt(row), row, row);
        ok();
    }

    /**
     * Pops the next started intent, checks that it targets the given screen and returns it so the
     * test can build that screen from it.
     */
    private Intent started(Class<?> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void backupWritesEveryBookmarkButNotHistory() throws Exception {
        add("a", 3, 1);
        add("history", 9, 0);
        add("b", 5, 1);
        long before = System.currentTimeMillis();
        tap(R.id.lv_backup_bookmark);
        nameDialog("bm");

        assertEquals("2 Bookmarks Backed Up", result());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        assertTrue(name, name.matches("bm_\\d+\\.xml"));
        // Strips the 3-character bm_ prefix and the 4-character .xml suffix, so bm_42.xml yields
        // 42, which must fall between the times read before and after the backup.
        long millis = Long.parseLong(name.substring(3, name.length() - 4));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        String xml = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<allbookmark count=\"2\">"));
        assertTrue(xml, xml.contains("<bookmark title=\"a\" visits=\"3\" date=\"1003\" url=\"http://a\" />"));
        assertTrue(xml, xml.contains("<bookmark title=\"b\" visits=\"5\" date=\"1005\" url=\"http://b\" />"));
        assertFalse(xml, xml.contains("history"));
    }

    @Test
    public void backupWithNoBookmarksLeavesNoFile() {
        tap(R.id.lv_backup_bookmark);
        nameDialog("bm");

        // The trailing space is part of the message the screen shows.
        assertEquals("No Bookmarks Available ", result());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void backupRefusesAnEmptyName() {
        tap(R.id.lv_backup_bookmark);
        Dialog d = nameDialog("");

        assertEquals(home.getText(R.string.enter_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void restoreAddsThePickedFilesBookmarks() {
        add("kept", 1, 1);
        write(dir, "one", "x");
        write(dir, "two", "y", "z");
        List<String> names = openPicker();

        // The picker lists the files in the reverse of listFiles order and shows names without
        // .xml; the restore target is then found by name, since listFiles order is not fixed.
        File[] files = dir.listFiles();
        assertEquals(Arrays.asList(files[1].getName(), files[0].getName()),
                Arrays.asList(names.get(0) + ".xml", names.get(1) + ".xml"));
        pick(names.indexOf("two"));

        // The two spaces belong to the message; kept is still there, so a restore adds to the
        // store rather than replacing it.
        assertEquals("2  Bookmarks Restored", result());
        assertEquals(Arrays.asList("kept", "y", "z"), titles());
    }

    @Test
    public void restoreWithNoBackupFilesToasts() throws Exception {
        // As on a first run, before any backup folder is made.
        FileUtils.deleteDirectory(dir.getParentFile().getParentFile());
        // Rebuilt because the screen from setUp was created while the folder still existed.
        home = Robolectric.buildActivity(BookmarkBackUpRestoreHomeActivity.class).setup().get();
        tap(R.id.lv_restore_bookmark);

        assertEquals(home.getText(R.string.no_backup_files), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeBookmarksListsTitlesAndCleanEmptiesThem() {
        add("often", 8, 1);
        add("seldom", 1, 1);
        tap(R.id.lv_see_bookmarks);
        SeeBookmarksActivity see = Robolectric.buildActivity(SeeBookmarksActivity.class,
                started(SeeBookmarksActivity.class)).setup().get();
        ListView list = see.findViewById(R.id.lvBookmark);
        Wait.until(() -> list.getChildCount() > 0);

        assertEquals(2, list.getChildCount());
        assertEquals("seldom", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("often", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Clean asks for confirmation; after OK the store is empty, the list screen finishes and
        // the empty screen opens.
        see.findViewById(R.id.btnBookmark).performClick();
        ok();
        assertEquals(0, titles().size());
        assertTrue(see.isFinishing());
        assertEquals(EmptyBookmarkActivity.class.getName(),
                shadowOf(see).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seeBookmarksWithNoneOpensTheEmptyScreen() {
        tap(R.id.lv_see_bookmarks);

        started(EmptyBookmarkActivity.class);
    }

    @Test
    public void deleteAllRemovesEveryBookmarkButNotHistory() {
        add("a", 1, 1);
        add("history", 9, 0);
        add("b", 2, 1);
        tap(R.id.lv_delete_all_bookmark);
        ok();

        // Delete-all keeps history rows, finishes the home screen and moves on to the empty
        // screen.
        assertEquals(Arrays.asList("history"), titles());
        assertTrue(home.isFinishing());
        started(EmptyBookmarkActivity.class);
    }

    // Rules and error paths the jobs rest on.

    @Test
    public void backupKeepsABookmarkWithNoTitle() throws Exception {
        add("a", 3, 1);
        add(null, 4, 1);
        tap(R.id.lv_backup_bookmark);
        nameDialog("bm");

        assertEquals("2 Bookmarks Backed Up", result());
        String xml = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<bookmark title=\"\" visits=\"4\" date=\"1004\" url=\"http://null\" />"));
    }

    @Test
    public void restoreOfAMalformedFileAddsNothing() throws Exception {
        // The file is cut off inside an attribute; restoring it reports zero and adds nothing
        // instead of failing.
        Files.write(new File(dir, "bad.xml").toPath(), "<allbookmark><bookmark title=".getBytes());
        openPicker();
        pick(0);

        assertEquals("0  Bookmarks Restored", result());
        assertEquals(0, titles().size());
    }
}
