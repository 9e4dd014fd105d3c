package com.pelbero.remobackupfree;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Browser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The browser's bookmarks and the backup folder, as the bookmark tests set them up and read them. */
public final class BookmarkData {

    private BookmarkData() {
    }

    /** Registers the stand-in provider and makes Remo/Backup, as the home screen does; returns .Bookmarks. */
    public static File setUp() {
        Robolectric.setupContentProvider(host.BrowserBookmarksProvider.class, "browser");
        // mkdirs does nothing if the folder already exists, so every test can call setUp.
        File backup = new File(Environment.getExternalStorageDirectory(), "Remo/Backup");
        backup.mkdirs();
        return new File(backup, ".Bookmarks");
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static void add(String title, int visits, int bookmark) {
        ContentValues v = new ContentValues();
        v.put(Browser.BookmarkColumns.TITLE, title);
        v.put(Browser.BookmarkColumns.URL, "http://" + title);
        v.put(Browser.BookmarkColumns.VISITS, visits);
        // The date follows the visits, so 3 visits gives date 1003.
        v.put(Browser.BookmarkColumns.DATE, 1000L + visits);
        v.put(Browser.BookmarkColumns.BOOKMARK, bookmark);
        resolver().insert(Browser.BOOKMARKS_URI, v);
    }

    /** Titles of every row in the provider, in insert order. */
    public static List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Ordering by _id gives insert order, and with "title" as the only projected column its
        // value is at index 0.
        try (Cursor c = resolver().query(Browser.BOOKMARKS_URI, new String[] {"title"}, null, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** Writes a backup file holding one bookmark element for each title. */
    public static File write(File dir, String name, String... titles) {
        StringBuilder xml = new StringBuilder("<allbookmark>");
        for (String t : titles) {
            // Titles go into the attribute as they are, so callers pass plain words with no quotes
            // or ampersands.
            xml.append("<bookmark title=\"").append(t).append("\" visits=\"2\" date=\"7\" url=\"http://")
                    .append(t).append("\"/>");
        }
        // mkdir makes only the last folder; setUp has already made the folders above it.
        dir.mkdir();
        File f = new File(dir, name + ".xml");
        try {
            // Files.write replaces a file of the same name, so a test can write a backup again.
            Files.write(f.toPath(), xml.append("</allbookmark>").toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }
}
