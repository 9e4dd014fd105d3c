// Stand-in for the browser's bookmark provider (content://browser/bookmarks, authority "browser"),
// which is gone from the host; used by the tests and the start.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** One SQLite table {@code bookmarks} with the Browser.BookmarkColumns the app uses. */
public class BrowserBookmarksProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the table in memory only, unlike the browser's provider, which stores
        // bookmarks on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " url TEXT, visits INTEGER, date INTEGER, created INTEGER, bookmark INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query("bookmarks", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("created")) {
            row.put("created", System.currentTimeMillis());
        }
        long id = helper.getWritableDatabase().insert("bookmarks", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, while the browser's provider updates rows.
        throw new UnsupportedOperationException("the app never updates bookmarks");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
