/*
 * Clears and counts private data on the device: app caches, browser history and bookmarks, the
 * clipboard, the call log and SMS messages. Clearing and sizing app caches go through
 * PackageManager methods found by reflection, with results reported through binder observers.
 * totalCache blocks its caller until every size request it made has reported back, adding cache
 * sizes into a field guarded by a semaphore's lock. Most other methods run one content-provider
 * query or delete, and many return 0 or do nothing when an exception occurs.
 */
package com.pelbero.remobackupfree.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.ClipboardManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PrivacyCleanerUtility {
    /**
     * Passed as the number of bytes of storage to free, the largest request a long can express.
     */
    static final long CACHE_APP = Long.MAX_VALUE;
    long totalCacheSize = 0;
    CachePackageDataObserver mClearCacheObserver;
    Context mContextUtility;

    private PackageManager packageManager;
    private List<ApplicationInfo> packages;
    private ArrayList appCache;
    private ArrayList appPackageName;

    public PrivacyCleanerUtility(Context context) {
        mContextUtility = context;
    }

    // Frees the cached data of all applications through the hidden freeStorageAndNotify API.
    public final void clearCache() {
        // One observer is created on first use and reused by later calls; it ignores the result it
        // receives.
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }

        PackageManager mPM = mContextUtility.getPackageManager();
        // This parameter list must match the hidden method's (long, IPackageDataObserver)
        // signature, or getMethod throws NoSuchMethodException.
        Class[] classes = new Class[] { Long.TYPE, IPackageDataObserver.class };
        try {
            Method freeStorageAndNotify = mPM.getClass().getMethod("freeStorageAndNotify",
                    classes);
            try {
                // Every reflection failure is only printed, so the caller never learns whether
                // clearing happened.
                freeStorageAndNotify.invoke(mPM, CACHE_APP, mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    // Method to clear the browser history
    public final void clearBrowserHistory() {
        try {
            Browser.clearHistory(mContextUtility.getContentResolver());
        } catch (Exception e) {
        }

    }

    // Method to clear the bookmark list from Web browser.
    public final void clearBookmark() {
        ContentResolver cr = mContextUtility.getContentResolver();
        try {
            Cursor c = cr.query(Browser.BOOKMARKS_URI, new String[]{
                    BaseColumns._ID, Browser.BookmarkColumns.BOOKMARK,
                    Browser.BookmarkColumns.VISITS}, Browser.BookmarkColumns.BOOKMARK + " != 0", null, null);
            // The cursor only checks that the query works; the delete below takes the same
            // selection, so history rows stay.
            c.moveToFirst();
            c.close();
            cr.delete(Browser.BOOKMARKS_URI, Browser.BookmarkColumns.BOOKMARK + " != 0", null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Method to clear the clipboard content
    @SuppressWarnings("deprecation")
    public final void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) mContextUtility.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("");
    }

    public final void clearCallLog() {
        // A null selection matches every row, so all call log entries are deleted.
        mContextUtility.getContentResolver().delete(Calls.CONTENT_URI, null, null);
    }

    public final void deleteNumFromCallLog(int calltype) {
        try {

            // Only the incoming, outgoing and missed types delete anything; any other value is
            // ignored. The type number is bound as a query argument instead of being put into the
            // selection text.
            if (calltype == Calls.INCOMING_TYPE) {
                // The three branches differ only in the type number they bind.
                String[] selectionArgs = new String[]{String.valueOf(Calls.INCOMING_TYPE)};
                final String selection = Calls.TYPE + "=?";

                mContextUtility.getContentResolver().delete(Calls.CONTENT_URI, selection, selectionArgs);
            } else if (calltype == Calls.OUTGOING_TYPE) {
                String[] selectionArgs = new String[]{String.valueOf(Calls.OUTGOING_TYPE)};
                final String selection = Calls.TYPE + "=?";

                mContextUtility.getContentResolver().delete(Calls.CONTENT_URI, selection, selectionArgs);
            } else if (calltype == Calls.MISSED_TYPE) {
                String[] selectionArgs = new String[]{String.valueOf(Calls.MISSED_TYPE)};
                final String selection = Calls.TYPE + "=?";

                mContextUtility.getContentResolver().delete(Calls.CONTENT_URI, selection, selectionArgs);
            }

        } catch (Exception e) {
        }


    }

    // Method to clear all the sms saved.
    public final void clearMessage() {
        Cursor c = mContextUtility.getApplicationContext().getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
        try {
            while (c.moveToNext()) {

                // The first column is read as the message id, and each row is deleted through its
                // own content URI.
                int id = c.getInt(0); // Get the ID
                mContextUtility.getApplicationContext().getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);

            }
        } catch (Exception e) {
            // if something goes wrong
            Log.e(this.toString(), "Error deleting sms", e);
        } finally {
            if (c != null) c.close();// close cursor, none when the query returns null
        }
    }

    public final int totalBookmark() {
        int bookmark = 0;
        ContentResolver cr = mContextUtility.getContentResolver();
        try {
            Cursor c = cr.query(Browser.BOOKMARKS_URI, new String[]{
                    BaseColumns._ID, Browser.BookmarkColumns.BOOKMARK,
                    Browser.BookmarkColumns.VISITS}, Browser.BookmarkColumns.BOOKMARK + " != 0", null, null);
            // getCount is never negative, so the branch below returns the count when it is
            // positive and 0 otherwise, which gives the same value.
            bookmark = c.getCount();
            c.close();
            if (bookmark > 0)
                return bookmark;
            else
                return 0;
        } catch (IllegalStateException e) {
            return 0;
        }

    }

    public final int totalHistory() {
        int history = 0;
        ContentResolver cr = mContextUtility.getContentResolver();
        try {
            // Rows that are not bookmarks, or that have any visits, are counted, so a visited
            // bookmark counts here and in totalBookmark.
            Cursor c = cr.query(Browser.BOOKMARKS_URI, new String[]{
                    BaseColumns._ID, Browser.BookmarkColumns.BOOKMARK,
                    Browser.BookmarkColumns.VISITS},
                    Browser.BookmarkColumns.BOOKMARK + " = 0 OR "
                            + Browser.BookmarkColumns.VISITS + " > 0", null, null);
            history = c.getCount();
            c.close();
            if (history > 0)
                return history;
            else
                return 0;
        } catch (NullPointerException e) {
            return 0;
        }

    }

    @SuppressWarnings("deprecation")
    public int totalClipboard() {
        int clipboard = 0;
        try {
            ClipboardManager cb = (ClipboardManager) mContextUtility.getSystemService(Context.CLIPBOARD_SERVICE);
            // Counts 1 for any non-empty clipboard text and 0 otherwise, so the result is at most
            // 1.
            if (cb.getText() != null && !cb.getText().equals("")
                    && !cb.getText().equals(null)) {
                return 1;
            }
        } catch (Exception e) {
        }

        return clipboard;
    }

    public int totalCalls() {
        // Get the number of calls
        int totalCalls = 0;
        try {
            // If the plain query fails, a second query with an explicit projection is tried. If
            // that also fails, 0 is returned.
            Cursor c = mContextUtility.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null);
            totalCalls = c.getCount();
            c.close();
        } catch (Exception e) {

            // Retry with an explicit projection
            try {

                String[] projection = new String[]{CallLog.Calls._ID,
                        CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
                        CallLog.Calls.DURATION, CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE};

                Cursor c = mContextUtility
                        .getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI,
                                projection,
                                null, null, CallLog.Calls.DATE + " DESC");
                totalCalls = c.getCount();
                c.close();
            } catch (Exception e1) {
            }

        }
        return totalCalls;
    }

    public int totalSMS() {
        int totalSMS = 0;
        try {
            Uri allMessages = Uri.parse("content://sms/");
            Cursor c = mContextUtility.getContentResolver().query(allMessages, null, null, null, null);

            while (c.moveToNext()) {
                String s = c.getString(c.getColumnIndex("body"));
                long smsLength = s == null ? 0 : s.length();
                // Counts 160-character segments per message: 161 characters count as 2, 320 as 2,
                // and an empty or null body as 0.
                double numberOfMessages = smsLength / 160.0;
                double numberOfMessagesRoundedUp = Math.ceil(numberOfMessages);
                totalSMS += numberOfMessagesRoundedUp;
            }

            c.close();
        } catch (Exception e) {
            totalSMS = 0;
        }
        return totalSMS;
    }

    public long totalCache() {

        // Each call counts afresh, and waits below for the stats of every package it asked for.
        totalCacheSize = 0;
        final Semaphore results = new Semaphore(0);
        int asked = 0;
        // Both lists are rebuilt on each call and only grow together, so index i names the same
        // package in each. A package whose context cannot be created is skipped in both.
        appPackageName = new ArrayList();
        appCache = new ArrayList();
        packageManager = mContextUtility.getPackageManager();

        packages = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {

            try {
                Context mContext = mContextUtility.createPackageContext(
                        packageInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                appPackageName.add(packageInfo.packageName);
                appCache.add(mContext.getCacheDir());

            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // appCache only sets the number of passes; the sizes come from the stats callbacks.
        for (int i = 0; i < appCache.size(); i++) {
            try {
                PackageManager pm = mContextUtility.getPackageManager();
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // Results arrive through the observer on binder threads, which add one at a time.
                getPackageSizeInfo.invoke(pm, appPackageName.get(i),
                        new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(PackageStats pStats,
                                                            boolean succeeded) throws RemoteException {

                                try {

                                    // Locking on the semaphore keeps callbacks that run at the
                                    // same time from losing each other's additions.
                                    synchronized (results) {
                                        totalCacheSize = totalCacheSize
                                                + pStats.cacheSize;
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                // A release happens even when adding fails, so the waiting caller
                                // is always counted down once per callback.
                                results.release();

                            }
                        });
                // Counted only after invoke returns normally, so the wait below expects exactly
                // one callback per request made.
                asked++;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {

                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Blocks, ignoring interrupts, until asked releases have arrived. With zero requests it
        // returns at once, and the result is 0.
        results.acquireUninterruptibly(asked);
        return totalCacheSize;
    }

    // Check if device has phone call service
    public boolean hasTelephony() {
        return mContextUtility.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Receives the result of freeStorageAndNotify and discards it.
     */
    public class CachePackageDataObserver extends
            android.content.pm.IPackageDataObserver.Stub {
        public void onRemoveCompleted(final String packageName,
                                      final boolean succeeded) {

        }
    }

}
