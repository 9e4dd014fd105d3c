/*
 * Backs up the browser's bookmarks to an XML file under the external storage directory and
 * restores them from such a file. A backup queries bookmark rows ordered by creation time and
 * writes one bookmark element per row, carrying title, visits, date and url, under a root element
 * that records the count. A restore parses a file in that format and inserts each element back as
 * a bookmark. Both operations store how many bookmarks they handled in the "Counter" shared
 * preferences, under BackupBookMarks or RestoreBookMarks.
 */
package com.pelbero.remobackupfree.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Browser;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

// Utility class to take bookmark backup and performs restore by the backup files
public class BookmarkBackupUtility {


    /**
     * The directory must already exist, because only the file itself is created here.
     */
    final String path = Environment.getExternalStorageDirectory().toString()
            + "/Remo/Backup/.Bookmarks/";

    /**
     * These per-instance counters are never reset, so a second call on the same object keeps
     * adding to the first call's total.
     */
    int BackupBookMarks = 0;
    int RestoreBookMarks = 0;
    ContentResolver mContentResolver;
    Context mContext;

    public BookmarkBackupUtility(Context mContext,
                                 ContentResolver mContentResolver) {
        this.mContentResolver = mContentResolver;
        this.mContext = mContext;
    }

    // Take backup of bookmark
    public void backUpBookmark(String bookmarkBackupFileName) {
        // A name such as "work" becomes "work_123456789.xml", where the number is the current time
        // in milliseconds, so repeated backups get distinct names.
        bookmarkBackupFileName += "_" + System.currentTimeMillis() + ".xml";

        File newxmlfile = new File((path + bookmarkBackupFileName));
        try {
            // A failure here is only logged; opening the stream on the next step is what decides
            // whether anything gets written.
            newxmlfile.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "Exception in create new File(");
        }
        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(newxmlfile);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.toString());

        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, null);
            // The indent feature is set after startDocument, and output is indented from this
            // point on.
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            serializer.startTag(null, "allbookmark");
            // Query for bookmark list in web browser and use "bookmark=1"
            // so to querying for bookmarks only, ordered by creation date.
            Cursor cursor = mContentResolver.query(Browser.BOOKMARKS_URI,
                    null, Browser.BookmarkColumns.BOOKMARK + "=1", null,
                    Browser.BookmarkColumns.CREATED);
            int count = cursor.getCount();

            // An empty query result removes the file, but the serializer keeps writing the empty
            // root element to the stream that is already open.
            if (count == 0) {
                newxmlfile.delete();
            }
            serializer.attribute(null, "count", count + "");
            while (cursor.moveToNext()) {
                BackupBookMarks++;

                String title = cursor.getString(cursor
                        .getColumnIndex(Browser.BookmarkColumns.TITLE));
                int visits = cursor.getInt(cursor
                        .getColumnIndex(Browser.BookmarkColumns.VISITS));
                long dates = cursor.getLong(cursor
                        .getColumnIndex(Browser.BookmarkColumns.DATE));
                String url = cursor.getString(cursor
                        .getColumnIndex(Browser.BookmarkColumns.URL));

                serializer.startTag(null, "bookmark");
                // A null title is written as an empty string. A null url goes through string
                // concatenation instead, so it is written as the text "null".
                serializer.attribute(null, "title", title == null ? "" : title);
                serializer.attribute(null, "visits", visits + "");
                serializer.attribute(null, "date", dates + "");
                serializer.attribute(null, "url", url + "");
                serializer.endTag(null, "bookmark");

            }

            Log.i("########################", "^^^^^^^^^^^^^^^^^^^^"
                    + BackupBookMarks);

            SharedPreferences sharedpreferenceInstance = mContext
                    .getSharedPreferences("Counter", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferenceInstance
                    .edit();
            // commit writes the preference synchronously before the method goes on.
            editor.putInt("BackupBookMarks", BackupBookMarks);
            editor.commit();

            Log.i("########################", "0000000000000000000000000000000000000:-"
                    + sharedpreferenceInstance.getInt("BackupBookMarks", 0));

            cursor.close();

            serializer.endTag(null, "allbookmark");
            serializer.endDocument();
            serializer.flush();
            fileos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A backup that could not be written whole is removed and counted as none.
            IOUtils.closeQuietly(fileos);
            newxmlfile.delete();
            mContext.getSharedPreferences("Counter", Activity.MODE_PRIVATE).edit()
                    .putInt("BackupBookMarks", 0).commit();
        }

    }

    // Perform Restore of bookmark
    public void restoreBookmark(String pathToRestoreFrom) {
        try {

            File fXmlFile = new File(pathToRestoreFrom);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            // Keep entities in a restored file from pulling in outside content
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // This fallback runs only if the parser rejects the DOCTYPE feature. It still lets
                // a DOCTYPE through but does not expand entity references.
                dbFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            // normalize merges adjacent text nodes. Only attributes are read below, so the result
            // does not depend on this.
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("bookmark");

            // getAttribute returns an empty string for a missing attribute, so a bookmark without
            // visits or date makes parseInt or parseLong throw. The outer catch then ends the
            // restore: earlier rows stay inserted and the count is not saved.
            for (int temp = 0; temp < nList.getLength(); temp++) {
                RestoreBookMarks++;

                Node nNode = nList.item(temp);

                Element eElement = (Element) nNode;
                ContentValues v = new ContentValues();

                v.put(Browser.BookmarkColumns.TITLE,
                        eElement.getAttribute("title"));
                v.put(Browser.BookmarkColumns.URL, eElement.getAttribute("url"));
                v.put(Browser.BookmarkColumns.VISITS,
                        Integer.parseInt(eElement.getAttribute("visits")));
                v.put(Browser.BookmarkColumns.DATE,
                        Long.parseLong(eElement.getAttribute("date")));
                // Restored rows are always marked as bookmarks, whatever the file holds.
                v.put(Browser.BookmarkColumns.BOOKMARK, 1);
                mContentResolver.insert(Browser.BOOKMARKS_URI, v);

            }

            SharedPreferences sharedpreferenceInstance = mContext
                    .getSharedPreferences("Counter", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferenceInstance.edit();
            editor.putInt("RestoreBookMarks", RestoreBookMarks);
            editor.commit();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
