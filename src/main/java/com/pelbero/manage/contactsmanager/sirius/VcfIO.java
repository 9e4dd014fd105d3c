/*
 * A bound service that imports contacts from a vCard file and exports every contact on the device
 * into one, running each job on its own worker thread. Clients reach the instance through
 * LocalBinder and then call doImportAny, doImport or doExport. The worker threads share mAction
 * and syncFileName under syncMonitor: each job sets them when it starts, puts mAction back to IDLE
 * when it ends, and then calls stopSelf. Import parses one card at a time through ContactUtility,
 * backed by an SQLite table that pairs person ids with sync ids. Export appends each contact's
 * vCard to the target file.
 */
package com.pelbero.manage.contactsmanager.sirius;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.pelbero.remobackupfree.DialogueBoxForContactsBackUp;
import com.pelbero.remobackupfree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class VcfIO extends Service {

    static final String DATABASE_NAME = "syncdata.db";
    static final String SYNCDATA_TABLE_NAME = "sync";
    /**
     * Column names for the sync table: person is the integer primary key and syncid is unique
     * text, as declared in DatabaseHelper.onCreate.
     */
    static final String PERSONID = "person";
    static final String SYNCID = "syncid";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every read or write of mAction and syncFileName from the worker threads synchronizes on this
     * object.
     */
    final Object syncMonitor = "SyncMonitor";
    private final IBinder mBinder = new LocalBinder();
    public long BackUpContacts = 0L;
    long countContacts = 0L;
    /**
     * The job now running, or IDLE when there is none; the worker threads set it and
     * showNotification reads it.
     */
    Action mAction;
    private NotificationManager mNM;
    private DatabaseHelper mOpenHelper;
    String syncFileName;

    public VcfIO() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Only the helper is built here; the database file is opened or created later, when an
        // import calls getWritableDatabase.
        mOpenHelper = new DatabaseHelper(getApplicationContext());
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAction = Action.IDLE;
        showNotification();
    }

    @Override
    public void onDestroy() {
        synchronized (syncMonitor) {
            switch (mAction) {

            }
            mAction = Action.IDLE;
        }
    }

    /**
     * Looks up the notification texts for the current action.
     */
    private void showNotification() {
        String text;
        String contentText;
        // The lock makes this read of mAction agree with whatever the worker thread last set.
        synchronized (syncMonitor) {
            switch (mAction) {
                case IMPORT:
                    text = (String) getText(R.string.importServiceMsg);
                    contentText = "" + getResources().getText(R.string.importing);
                    break;
                case EXPORT:
                    text = (String) getText(R.string.exportServiceMsg);
                    contentText = "" + getResources().getText(R.string.exporting);
                    break;
                case IDLE:
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Hands the file to whichever app handles "text/x-vcard" through ACTION_VIEW; replace and
     * activity are not used here.
     */
    public void doImport(final String fileName, final boolean replace, ContactHomeActivity activity) {
        File file = new File(fileName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A Service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(fileName)), "text/x-vcard");
        startActivity(i);
    }

    /**
     * Opens the reader on the calling thread, so a missing file throws FileNotFoundException
     * there; it is caught below and no thread starts. Otherwise a worker thread parses, adds,
     * reports progress and cleans up, then finishes act and stops the service.
     */
    public void doImportAny(final String fileName, final boolean replace, final Activity act, final ProgressDialog pBar) {

        BufferedReader vcfBuffer;

        try {
            File vcfFile = new File(fileName);
            vcfBuffer = new BufferedReader(new FileReader(fileName));

            // File length in bytes, used as the divisor for progress, since status counts the
            // bytes parsed so far.
            long maxlen = vcfFile.length();

            new Thread(new Runnable() {
                long status = 0L;

                public void run() {
                    synchronized (syncMonitor) {
                        mAction = Action.IMPORT;
                        syncFileName = fileName;
                    }
                    showNotification();
                    // These three statements on the sync table are handed to ContactUtility, so db
                    // must stay open until the parse loop ends.
                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    SQLiteStatement querySyncId = db
                            .compileStatement("SELECT syncid FROM sync WHERE person=?");
                    SQLiteStatement queryPersonId = db
                            .compileStatement("SELECT person FROM sync WHERE syncid=?");
                    SQLiteStatement insertSyncId = db
                            .compileStatement("INSERT INTO  sync (person,syncid) VALUES (?,?)");

                    ContactUtility parseContact = new ContactUtility(querySyncId,
                            queryPersonId, insertSyncId);
                    try {
                        long ret;
                        // A result of zero still adds its contact but ends the loop; a negative
                        // result adds nothing and ends it too.
                        do {
                            ret = parseContact.parseVCard(vcfBuffer);
                            if (ret >= 0L) {

                                parseContact.addContact(
                                        getApplicationContext(),
                                        0L, replace);
                                status += parseContact.getParseLen();
                                // Percent of the file length: 500 of 2000 bytes gives 25.
                                pBar.setProgress((int) (status * 100 / maxlen));
                            }

                        } while (ret > 0L);
                    } catch (IOException e) {
                        // A read error ends the import with the contacts added so far.
                        e.printStackTrace();
                    }
                    Closeables.closeQuietly(vcfBuffer);
                    // Closed only after the loop, because the compiled statements given to
                    // ContactUtility belong to this database.
                    db.close();
                    pBar.setProgress(100);
                    try {
                        // Any exception from dismiss is swallowed so that finish, the reset to
                        // IDLE and stopSelf still run.
                        if (pBar.isShowing()) pBar.dismiss();
                    } catch (Exception e) {
                    }
                    act.finish();
                    synchronized (syncMonitor) {
                        mAction = Action.IDLE;
                        showNotification();
                    }
                    stopSelf();
                }
            }).start();


        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Queries all contacts on the calling thread and saves their count under BackUpContacts in the
     * "Counter" preferences before anything is written. A worker thread then appends each
     * contact's vCard to fileName, updates pBar, and opens DialogueBoxForContactsBackUp with the
     * count.
     */
    public void doExport(final String fileName, final ContactHomeActivity activity, final ProgressDialog pBar) {

        Log.i("file name", "" + fileName);

        // The cursor is created here but read and closed only by the worker thread below.
        final Cursor phones = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        final int maxlen = phones.getCount();
        long contactCount = maxlen;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("Counter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("BackUpContacts", contactCount);
        // commit writes the count synchronously, so it is stored before the export thread starts.
        editor.commit();
        Log.e("hhhhhhhhhhhhhh", "hhhhhhhhhhhhhhh" + settings.getLong("BackUpContacts", 0L));
        Log.i("loop value ", "" + contactCount);
        new Thread(new Runnable() {
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                long status = 0L;
                synchronized (syncMonitor) {
                    mAction = Action.EXPORT;
                    syncFileName = fileName;
                }
                showNotification();
                // Row i is read on each pass, and the cursor moves forward once per pass at the
                // end of the body.
                phones.moveToFirst();
                String VCard;
                FileOutputStream mFileOutputStream;
                for (int i = 0; i < phones.getCount(); i++) {

                    Log.e("AAAAAAAAAAAAAAAAAAAA", "" + i);
                    String lookupKey = phones.getString(phones.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                    // The contact's lookup key picks out that contact's vCard from the provider's
                    // vCard URI.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                    try {
                        AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
                        FileInputStream fis = fd.createInputStream();
                        // Read to the end, since the declared length may be unknown and one
                        // read call may return only part of the card.
                        byte[] buf = ByteStreams.toByteArray(fis);
                        VCard = new String(buf);
                        // Append mode adds each card after the ones already written and after
                        // anything the file held before.
                        mFileOutputStream = new FileOutputStream(fileName, true);
                        mFileOutputStream.write(VCard.getBytes());
                        Log.d("Vcard", "" + "success");
                        fis.close();
                        mFileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Advance even when this contact failed, so the next one is exported
                    phones.moveToNext();
                    status++;
                    // With zero contacts the loop body never runs, so maxlen is never zero here;
                    // with 4 contacts, after the third status is 3 and progress is 300/4 = 75.
                    pBar.setProgress((int) (status * 100 / maxlen));
                    if ((int) (status * 100 / maxlen) == 100) {
                        try {
                            if (pBar.isShowing()) pBar.dismiss();
                        } catch (Exception e) {
                        }

                    }
                }
                phones.close();
                pBar.setProgress(100);
                synchronized (syncMonitor) {
                    mAction = Action.IDLE;
                    showNotification();
                    pBar.dismiss();
                    // contactCount is the cursor's row count, so it also counts contacts whose
                    // export threw an exception.
                    Intent i = new Intent(getApplicationContext(), DialogueBoxForContactsBackUp.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("backed up", contactCount);
                    startActivity(i);
                }
                stopSelf();

            }
        }).start();

    }

    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public VcfIO getService() {
            return VcfIO.this;
        }
    }

    /**
     * Opens the sync database, creating its table on first use.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One table keyed by person id, with each sync id allowed only once.
            db.execSQL("CREATE TABLE " + SYNCDATA_TABLE_NAME + " (" + PERSONID
                    + " INTEGER PRIMARY KEY," + SYNCID + " TEXT UNIQUE" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Which job the service is running; showNotification chooses its texts from this value.
     */
    enum Action {
        IDLE, IMPORT, EXPORT
    }

}
