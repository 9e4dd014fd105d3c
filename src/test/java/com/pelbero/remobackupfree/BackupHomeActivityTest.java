/*
 * Tests the app's home screen: it makes the backup folders on start, its tiles open their screens,
 * the contacts tile needs telephony, the ad slot needs an enabled browser, and a large screen gets
 * the big banner. It also checks the options menu links on six screens and that a right swipe on
 * the header closes a screen. installBrowser puts packages into the shadow package manager, and
 * nextStartedData pops the next started intent and returns its data string, or null if nothing was
 * started.
 */
package com.pelbero.remobackupfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.pelbero.manage.appmanager.ApplicationListHomeActivity;
import com.pelbero.manage.appmanager.RestoreAppsActivity;
import com.pelbero.manage.bookmark.BookmarkBackUpRestoreHomeActivity;
import com.pelbero.manage.bookmark.EmptyBookmarkActivity;
import com.pelbero.manage.contactsmanager.sirius.ContactHomeActivity;
import com.pelbero.remobackupfree.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private BackupHomeActivity start() {
        return Robolectric.buildActivity(BackupHomeActivity.class).setup().get();
    }

    /**
     * Installs only package info with the given enabled flag, and no activities.
     */
    private void installBrowser(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Popping the intent means each call sees only what was started since the one before.
     */
    private String nextStartedData() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void startMakesTheBackupFolders() {
        start();
        File backup = new File(Environment.getExternalStorageDirectory(), "Remo/Backup");
        // Five dotted folders plus Apps, all under Remo/Backup on external storage.
        for (String folder : new String[] {".Contacts", ".SMS", ".Calendar", ".Bookmarks", ".Call Logs", "Apps"}) {
            assertTrue(folder, new File(backup, folder).isDirectory());
        }
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Telephony is on, or the contacts tile would only toast.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        BackupHomeActivity home = start();
        Class<?>[] screens = {ContactHomeActivity.class, BookmarkBackUpRestoreHomeActivity.class, ApplicationListHomeActivity.class};
        int[] tiles = {R.id.lv_contact, R.id.lv_bookmarks, R.id.lv_apps};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each click's intent is popped here, so every tile is checked on its own.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void contactsTileWithoutTelephonyToasts() {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, false);
        start().findViewById(R.id.lv_contact).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.hardware_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adSlotOpensItsLinkOnlyThroughAnEnabledBrowser() {
        BackupHomeActivity home = start();
        home.findViewById(R.id.lv_ad_slot).performClick();
        // With no browser installed nothing starts and a toast asks to enable one.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.enable_browser), ShadowToast.getTextOfLatestToast());

        // The first browser found decides: a disabled one keeps the link shut.
        installBrowser("com.google.android.browser", false);
        installBrowser("com.android.chrome", true);
        home.findViewById(R.id.lv_ad_slot).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the disabled browser gone, the enabled one is found first and the link opens.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.browser");
        home.findViewById(R.id.lv_ad_slot).performClick();
        assertEquals(Utility.DO_MORE, nextStartedData());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheBigBanner() {
        ImageView banner = start().findViewById(R.id.iv_ad_banner);
        // The large qualifier selects the x_big banner drawable.
        assertEquals(R.drawable.ad_banner_x_big, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void optionsMenuOpensItsLinksOnEveryScreen() {
        installBrowser("com.android.chrome", true);
        // Android starts the web link; no app takes the page link of the Like us item.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US)), browser);
        Class<?>[] screens = {BackupHomeActivity.class, EmptyBackupFilesActivity.class, EmptyBookmarkActivity.class,
                BookmarkBackUpRestoreHomeActivity.class, ApplicationListHomeActivity.class, RestoreAppsActivity.class};
        for (Class<?> screen : screens) {
            // buildActivity needs the class of an Activity subtype, hence the unchecked cast.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            // Checking off, so every menu link starts without a resolver.
            shadowOf(app).checkActivities(false);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.more_apps));
            assertEquals(screen.getName(), Utility.MORE_APPS, nextStartedData());
            assertTrue(shadowOf(activity).clickMenuItem(R.id.about_us));
            assertEquals(screen.getName(), Utility.ABOUT_US, nextStartedData());
            assertTrue(shadowOf(activity).clickMenuItem(R.id.like_us));
            // Like us first tries LIKE_US_FB_APP.
            assertEquals(screen.getName(), Utility.LIKE_US_FB_APP, nextStartedData());
            // Checking on again: that link now has no resolver, and the test expects the screen to
            // fall back to the LIKE_US web link.
            shadowOf(app).checkActivities(true);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.like_us));
            assertEquals(screen.getName(), Utility.LIKE_US, nextStartedData());
        }
    }

    @Test
    public void rightSwipeOnTheHeaderGoesBack() {
        Activity screen = Robolectric.buildActivity(ApplicationListHomeActivity.class).setup().get();
        View header = screen.findViewById(R.id.ll_header);
        // A leftward swipe leaves the screen open; only a rightward one finishes it.
        swipe(header, 300, 10);
        assertFalse(screen.isFinishing());
        swipe(header, 10, 300);
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a down event and then an up event 100 ms later, both at height 20, with no move events
     * between them.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
