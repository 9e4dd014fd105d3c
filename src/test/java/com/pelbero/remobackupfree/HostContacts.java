/*
 * Prepares the contacts side of a Robolectric test and reads the results back. install registers
 * host.ContactsProvider under the contacts authority and makes any bind to VcfIO reach the binder
 * of a VcfIO service built here. vCards then lists each contact's card as that provider exports
 * it. install must run before any code that binds VcfIO or queries contacts.
 */
package com.pelbero.remobackupfree;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.pelbero.manage.contactsmanager.sirius.VcfIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The contacts side of the host in tests: the stand-in provider, and VcfIO ready to bind. */
public final class HostContacts {

    private HostContacts() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(host.ContactsProvider.class, ContactsContract.AUTHORITY);
        // Built through create(), so the service's own onCreate runs before onBind hands out its
        // binder.
        VcfIO service = Robolectric.buildService(VcfIO.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VcfIO.class), service.onBind(null));
    }

    /** The provider's vCard of each contact, read as VcfIO.doExport reads it, unfolded. */
    public static List<String> vCards() throws IOException {
        List<String> all = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, c.getString(c.getColumnIndex(Contacts.LOOKUP_KEY)));
                try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                        .openAssetFileDescriptor(uri, "r").createInputStream()) {
                    // Removing CRLF followed by a space undoes line folding, so a long PHOTO line
                    // comes back as one line and substring checks can span folds.
                    all.add(new String(in.readAllBytes(), UTF_8).replace("\r\n ", ""));
                }
            }
        }
        return all;
    }
}
