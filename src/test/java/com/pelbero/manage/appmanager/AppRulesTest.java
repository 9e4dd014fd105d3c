/*
 * Robolectric tests for the edge cases of the app jobs, reusing the helpers of AppJobsTest. They
 * cover a copy over a longer file, a failed copy during backup-all, backing up with nothing
 * ticked, select-all followed by unticking one app, and the restore screen with an empty folder, a
 * subfolder or no folder. Each count in an expected alert includes the app under test, which is
 * itself a launcher app.
 */
package com.pelbero.manage.appmanager;

import static com.pelbero.manage.appmanager.AppJobsTest.apps;
import static com.pelbero.manage.appmanager.AppJobsTest.home;
import static com.pelbero.manage.appmanager.AppJobsTest.install;
import static com.pelbero.manage.appmanager.AppJobsTest.open;
import static com.pelbero.manage.appmanager.AppJobsTest.read;
import static com.pelbero.manage.appmanager.AppJobsTest.rows;
import static com.pelbero.manage.appmanager.AppJobsTest.waitForAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.Wait;
import com.pelbero.remobackupfree.utility.RemoFileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Rules and error paths under the app jobs. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Before
    public void untickAll() {
        // Static, so ticks of an earlier test in this JVM would otherwise still be there.
        ApplicationAdapter.checkedItems.clear();
    }

    @Test
    public void copyFileReplacesALongerTarget() throws Exception {
        File from = new File(RuntimeEnvironment.getApplication().getCacheDir(), "from.apk");
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "to.apk");
        Files.write(from.toPath(), "new".getBytes());
        Files.write(to.toPath(), "an older and much longer copy".getBytes());
        new RemoFileUtility().copyFile(from, to);
        // FileOutputStream truncates the target, so none of the older, longer content remains
        // after the three new bytes.
        assertArrayEquals("new".getBytes(), Files.readAllBytes(to.toPath()));
    }

    @Test
    public void backUpAllGoesOnPastAFailedCopy() throws Exception {
        // Installed first, so its failed copy comes before Alpha's.
        install("org.gone", "Gone");
        // Deleting the registered APK makes Gone's copy throw, while the package itself stays
        // listed.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "org.gone.apk").delete();
        byte[] alpha = install("org.alpha", "Alpha");
        home().findViewById(R.id.lv_backup_all_apps).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();

        // Two copies succeed, Alpha and the app under test; the failed copy neither stops the loop
        // nor adds to the count.
        waitForAlert("2 Apps Backed Up");
        assertArrayEquals(alpha, read("Alpha.apk"));
        assertFalse(new File(apps(), "Gone.apk").exists());
    }

    static Activity appList() {
        return open(home().findViewById(R.id.lv_backup_app), InstalledApplicationListHomeActivity.class);
    }

    @Test
    public void backUpWithNothingTickedAsksToSelect() throws Exception {
        install("org.alpha", "Alpha");
        Activity screen = appList();
        // The two rows are Alpha and the app under test.
        rows(screen, R.id.ll_apps, 2);
        screen.findViewById(R.id.btn_apps_backup).performClick();
        assertEquals(screen.getString(R.string.select_something), ShadowToast.getTextOfLatestToast());
        // No file at all may be written to the backup folder.
        assertEquals(0, apps().list().length);
    }

    @Test
    public void selectAllThenUntickingOneLeavesItOutAndClearsTheBox() throws Exception {
        install("org.alpha", "Alpha");
        byte[] beta = install("org.beta", "Beta");
        Activity screen = appList();
        ListView list = rows(screen, R.id.ll_apps, 3);
        CheckBox all = screen.findViewById(R.id.cb_select_all_bkup);
        all.performClick();
        // Unticking Alpha after select-all must also clear the select-all box.
        list.getChildAt(0).findViewById(R.id.cb_app).performClick();
        assertFalse(all.isChecked());
        screen.findViewById(R.id.btn_apps_backup).performClick();

        // Of the three apps, the unticked Alpha is left out, so two are copied.
        waitForAlert("2 Apps Backed Up");
        assertArrayEquals(beta, read("Beta.apk"));
        assertFalse(new File(apps(), "Alpha.apk").exists());
    }

    @Test
    public void restoreOfAnEmptyFolderShowsNoFiles() {
        Activity screen = open(home().findViewById(R.id.lv_restore_apps), RestoreAppsActivity.class);
        View none = screen.findViewById(R.id.tv_no_file_in_view_back_up_apps);
        // With no files, the placeholder text becomes visible.
        Wait.until(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void restoreShowsAFolderInTheBackupsByItsWholeName() {
        Activity home = home();
        // A subfolder is listed like a backup file.
        new File(apps(), "old").mkdir();
        ListView list = rows(open(home.findViewById(R.id.lv_restore_apps), RestoreAppsActivity.class),
                R.id.lv_apps_to_restore, 1);
        View name = ((ViewGroup) list.getChildAt(0).findViewById(0)).getChildAt(1);
        // A name without a dot keeps every character, since there is no extension to drop.
        assertEquals("old", ((TextView) name).getText().toString());
    }

    @Test
    public void restoreWithoutAnAppsFolderToastsNoBackup() {
        Activity home = home();
        // With the folder removed, tapping the restore tile must not open the restore screen.
        apps().delete();
        home.findViewById(R.id.lv_restore_apps).performClick();
        assertEquals("No backup available", ShadowToast.getTextOfLatestToast());
        // Only the toast appears; no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
