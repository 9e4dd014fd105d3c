// A stand-in for Android's contacts provider (com.android.contacts), for tests and the start.
// It keeps raw contacts and their data rows in SQLite and answers only what the app asks.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, LOOKUP = 2, VCARD = 3, RAW_CONTACTS = 4, DATA = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory for as long as the provider does.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT,"
                        + " data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB)");
                // One contact per raw contact; its lookup key is the raw contact's id.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, CAST(r._id AS TEXT) AS lookup,"
                        + " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the contacts and raw_contacts URIs can be queried here; the real provider also
        // answers data, lookup and other URIs, which throw here.
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return helper.getReadableDatabase().query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case RAW_CONTACTS:
                return helper.getReadableDatabase().query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            // An empty insert of a raw contact still makes a row, as the real provider does.
            case RAW_CONTACTS: id = db.insert("raw_contacts", "account_type", values); break;
            case DATA: id = db.insert("data", null, values); break;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case LOOKUP:
                String[] id = { uri.getLastPathSegment() };
                db.delete("data", "raw_contact_id = ?", id);
                return db.delete("raw_contacts", "_id = ?", id);
            case DATA:
                return db.delete("data", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, while the real provider updates rows through its URIs.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Only the vCard URI gets a MIME type here; the real provider also returns types for
        // contact, raw contact and data URIs.
        return MATCHER.match(uri) == VCARD ? ContactsContract.Contacts.CONTENT_VCARD_TYPE : null;
    }

    /** The vCard of one contact, written to a file in the cache folder and handed out whole. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Only a read of a single contact's vCard is served; the real provider also opens photos
        // and multi-contact vCards.
        if (MATCHER.match(uri) != VCARD || !mode.equals("r")) {
            throw new FileNotFoundException(uri + " " + mode);
        }
        byte[] card = vCard(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(card);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            // The length is left undeclared, as for a card that is streamed to the reader.
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private String vCard(String lookup) throws FileNotFoundException {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] id = { lookup };
        if (DatabaseUtils.queryNumEntries(db, "raw_contacts", "_id = ?", id) == 0) {
            throw new FileNotFoundException("No contact " + lookup);
        }
        Cursor c = db.query("data", null, "raw_contact_id = ?", id, null, null, "_id");
        // Only name, phone, email and photo rows reach the card; the real export also writes other
        // kinds, such as addresses and organizations.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        try {
            while (c.moveToNext()) {
                String mime = c.getString(c.getColumnIndexOrThrow("mimetype"));
                if (mime.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    // N is family;given;middle;prefix;suffix (data3;data2;data5;data4;data6).
                    card.append("N:").append(esc(c, "data3")).append(';').append(esc(c, "data2"))
                            .append(';').append(esc(c, "data5")).append(';').append(esc(c, "data4"))
                            .append(';').append(esc(c, "data6")).append("\r\n");
                    card.append("FN:").append(esc(c, "data1")).append("\r\n");
                } else if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
                    int type = c.getInt(c.getColumnIndexOrThrow("data2"));
                    // Every other phone type becomes VOICE here, while the real exporter maps more
                    // types, such as fax and pager.
                    String t = type == Phone.TYPE_MOBILE ? "CELL" : type == Phone.TYPE_HOME ? "HOME"
                            : type == Phone.TYPE_WORK ? "WORK" : "VOICE";
                    card.append("TEL;TYPE=").append(t).append(':').append(esc(c, "data1")).append("\r\n");
                } else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
                    int type = c.getInt(c.getColumnIndexOrThrow("data2"));
                    String t = type == Email.TYPE_HOME ? "HOME" : type == Email.TYPE_WORK ? "WORK" : "INTERNET";
                    card.append("EMAIL;TYPE=").append(t).append(':').append(esc(c, "data1")).append("\r\n");
                } else if (mime.equals(Photo.CONTENT_ITEM_TYPE)) {
                    byte[] photo = c.getBlob(c.getColumnIndexOrThrow("data15"));
                    if (photo != null) {
                        // Folded at 75 characters, each continuation line starting with a space.
                        String line = "PHOTO;ENCODING=b;TYPE=JPEG:" + Base64.getEncoder().encodeToString(photo);
                        card.append(line, 0, Math.min(75, line.length()));
                        for (int i = 75; i < line.length(); i += 74) {
                            card.append("\r\n ").append(line, i, Math.min(i + 74, line.length()));
                        }
                        card.append("\r\n");
                    }
                }
            }
        } finally {
            c.close();
        }
        return card.append("END:VCARD\r\n").toString();
    }

    private static String esc(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
    }
}
