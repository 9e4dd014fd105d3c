/*
 * Robolectric tests that start at the app home screen and drive each app job through clicks:
 * backing up ticked apps, backing up all launcher apps, and restoring or deleting saved APKs.
 * Helpers install fake launcher packages in the shadow package manager, open the activity a click
 * starts, wait for list rows or the result alert, and read files back from Remo/Backup/Apps on
 * external storage. Every test starts with no ticks, because the adapter's ticked set is static. A
 * backup is judged by the count in its alert and by the bytes of the copied files.
 */
package com.pelbero.manage.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The three app jobs, each from the apps screen's tile as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void untickAll() {
        // Static, so ticks of an earlier test in this JVM would otherwise still be there.
        ApplicationAdapter.checkedItems.clear();
    }

    /**
     * This is the folder the backup screens write to and the restore screen lists.
     */
    static File apps() {
        return new File(Environment.getExternalStorageDirectory(), "Remo/Backup/Apps");
    }

    /** Installs a launcher app whose APK holds its label's bytes; returns those bytes. */
    static byte[] install(String pkg, CharSequence label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The APK content is the text apk of plus the label, so each backup can be matched byte
        // for byte against its source.
        byte[] bytes = ("apk of " + label).getBytes();
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The backup screen copies from publicSourceDir.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what puts the package into a launcher query; without it
        // the app would not be listed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return bytes;
    }

    static Activity home() {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before the test clicks them.
        return Robolectric.buildActivity(ApplicationListHomeActivity.class).setup().get();
    }

    /** Clicks a view, then builds the activity that the click started, which must be of type cls. */
    static <T extends Activity> T open(View clicked, Class<T> cls) {
        clicked.performClick();
        // Takes the intent that the click queued and fails if it names another activity. The same
        // intent then starts the new activity, so any extras reach it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the list shows n rows. */
    static ListView rows(Activity activity, int listId, int n) {
        ListView list = activity.findViewById(listId);
        Wait.until(() -> list.getChildCount() == n);
        return list;
    }

    static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitForAlert(String message) {
        Wait.until(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // Only the newest alert is checked, so an earlier alert with another message does not
            // satisfy the wait.
            return alert != null && alert.isShowing()
                    && message.equals(String.valueOf(shadowOf(alert).getMessage()));
        });
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(apps(), name).toPath());
    }

    @Test
    public void backUpTickedAppsCopiesTheirApks() throws Exception {
        byte[] atlas = install("org.atlas", "Atlas");
        install("org.alpha", "Alpha");
        Activity screen = open(home().findViewById(R.id.lv_backup_app),
                InstalledApplicationListHomeActivity.class);
        // The app under test is a launcher app too, so it is listed after Alpha and Atlas.
        ListView list = rows(screen, R.id.ll_apps, 3);
        assertEquals("Alpha", label(list.getChildAt(0), R.id.app_name));
        assertEquals("Atlas", label(list.getChildAt(1), R.id.app_name));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.app_icon)).getDrawable());

        // Ticks only Atlas, the second row, so exactly one file may be copied.
        list.getChildAt(1).findViewById(R.id.cb_app).performClick();
        screen.findViewById(R.id.btn_apps_backup).performClick();

        // Waiting for the alert also waits for the background copy, so the file checks below see
        // its result.
        waitForAlert("1 Apps Backed Up");
        assertArrayEquals(atlas, read("Atlas.apk"));
        assertFalse(new File(apps(), "Alpha.apk").exists());
    }

    @Test
    public void backUpAllAppsCopiesEveryLauncherApp() throws Exception {
        byte[] alpha = install("org.alpha", "Alpha");
        // A label may be styled text.
        byte[] beta = install("org.beta", Html.fromHtml("<b>Beta</b>"));
        home().findViewById(R.id.lv_backup_all_apps).performClick();
        // Backing up all apps first opens a confirmation dialog; its OK button starts the copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();

        // The app under test is a launcher app too.
        waitForAlert("3 Apps Backed Up");
        // Three apps means Alpha, Beta and the app under test. Finding Beta.apk shows that a
        // styled label is saved under its plain text.
        assertArrayEquals(alpha, read("Alpha.apk"));
        assertArrayEquals(beta, read("Beta.apk"));
    }

    /** Makes backups B.apk, a.apk and c.apk and opens the restore screen on them. */
    static RestoreAppsActivity restoreScreen() throws Exception {
        Activity home = home();
        // The names differ in case, so the order shown tests the sort: a case-sensitive sort would
        // put B first, but the list must show a, B, c.
        for (String name : new String[] {"B.apk", "a.apk", "c.apk"}) {
            Files.write(new File(apps(), name).toPath(), name.getBytes());
        }
        return open(home.findViewById(R.id.lv_restore_apps), RestoreAppsActivity.class);
    }

    static void assertInstallerFor(String name) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The installer must get a file URI pointing at the backup, together with the APK MIME
        // type.
        assertEquals(Uri.parse("file://" + new File(apps(), name).getAbsolutePath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void restoreListsBackupsByNameAndTapOpensTheInstaller() throws Exception {
        ListView list = rows(restoreScreen(), R.id.lv_apps_to_restore, 3);
        for (int i = 0; i < 3; i++) {
            // Icon, name and their row all take the position as id; the name follows the icon.
            View name = ((ViewGroup) list.getChildAt(i).findViewById(i)).getChildAt(1);
            // Names appear without their .apk extension and in case-insensitive order.
            assertEquals(new String[] {"a", "B", "c"}[i], ((TextView) name).getText().toString());
        }
        // Taps the row that shows B, so the installer must be opened for B.apk.
        list.getChildAt(1).findViewById(1).performClick();
        assertInstallerFor("B.apk");
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void pressAndHold(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling for twice the long-press timeout lets the pending long-press callback run before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressRestoreOpensTheInstaller() throws Exception {
        ListView list = rows(restoreScreen(), R.id.lv_apps_to_restore, 3);
        pressAndHold(list.getChildAt(2).findViewById(2));
        // The lifted finger is no tap as well.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's edit button is the one that opens the installer, and it must close the
        // dialog first.
        dialog.findViewById(R.id.btn_profile_edit).performClick();
        assertFalse(dialog.isShowing());
        assertInstallerFor("c.apk");
    }

    @Test
    public void longPressDeleteRemovesTheFileAndRestartsTheScreen() throws Exception {
        RestoreAppsActivity screen = restoreScreen();
        ListView list = rows(screen, R.id.lv_apps_to_restore, 3);
        // After sorting, row 0 holds a.apk, so only that file may disappear.
        list.getChildAt(0).findViewById(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_profile_delete).performClick();

        assertFalse(new File(apps(), "a.apk").exists());
        assertTrue(new File(apps(), "B.apk").exists());
        // The list is refreshed by finishing this screen and starting a new instance of it.
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RestoreAppsActivity.class.getName(), again.getComponent().getClassName());
    }
}
