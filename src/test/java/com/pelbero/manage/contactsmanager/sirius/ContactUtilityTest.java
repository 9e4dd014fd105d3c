/*
 * Tests how ContactUtility reads vCards from a reader and stores them through the contacts
 * provider that HostContacts installs, plus Utility.deleteAllContacts. ContactUtility gets three
 * statements over an in-memory table mapping a person id to a unique sync id. The add helper runs
 * the import loop, calling parseVCard and then addContact for each card found, and
 * HostContacts.vCards reads the stored contacts back as vCard text.
 */
package com.pelbero.manage.contactsmanager.sirius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;

import com.pelbero.remobackupfree.HostContacts;
import com.pelbero.remobackupfree.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilityTest {

    private ContactUtility cards;

    @Before
    public void setUp() {
        HostContacts.install();
        // A null path gives an in-memory database, fresh for each test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sync (person INTEGER PRIMARY KEY, syncid TEXT UNIQUE)");
        cards = new ContactUtility(db.compileStatement("SELECT syncid FROM sync WHERE person=?"),
                db.compileStatement("SELECT person FROM sync WHERE syncid=?"),
                db.compileStatement("INSERT INTO  sync (person,syncid) VALUES (?,?)"));
    }

    /** Parses every card of the text and adds each one, as VcfIO.doImportAny does. */
    private void add(String text, boolean replace) throws Exception {
        BufferedReader in = new BufferedReader(new StringReader(text));
        // parseVCard is negative once no card remains and zero for a card that ends the input, so
        // the last card is still added.
        while (cards.parseVCard(in) >= 0) {
            cards.addContact(RuntimeEnvironment.getApplication(), 0L, replace);
        }
    }

    @Test
    public void parseVCardTellsWhetherMoreMayFollowAndCountsLineEnds() throws Exception {
        String first = "X-JUNK\r\nBEGIN:VCARD\r\nFN:A\r\nEND:VCARD\r\n";
        String last = "BEGIN:VCARD\nFN:B\nEND:VCARD";
        BufferedReader in = new BufferedReader(new StringReader(first + last));
        // Positive means more text may follow; the length counts the junk line before the card and
        // every CR LF pair.
        assertTrue(cards.parseVCard(in) > 0);
        assertEquals(first.length(), cards.getParseLen());
        assertEquals(0, cards.parseVCard(in));
        // The last card has bare LF endings and no final line end; its length is exactly its
        // characters.
        assertEquals(last.length(), cards.getParseLen());
        assertEquals(-1, cards.parseVCard(in));
    }

    @Test
    public void addContactJoinsFoldedLinesAndDecodesThePhoto() throws Exception {
        // Sixty bytes encode to 80 Base64 characters, split at 30 to fold the PHOTO line.
        byte[] photo = new byte[60];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (255 - i * 3);
        }
        String b64 = Base64.getEncoder().encodeToString(photo);
        add("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;Dr.;\r\nFN:Ann\r\n  Lee\r\nX-SKYPE:ann\r\nTEL;TYPE=HOME:555\r\n"
                + "item1.EMAIL;TYPE=INTERNET:ann@\r\n example.com\r\nPHOTO;ENCODING=b;TYPE=JPEG:" + b64.substring(0, 30)
                + "\r\n\t" + b64.substring(30) + "\r\nEND:VCARD\r\n", false);
        // Unfolding drops one leading space or tab, so FN:Ann followed by a line of two spaces and
        // Lee becomes FN:Ann Lee; X-SKYPE is dropped and the item1. group prefix removed.
        assertEquals(List.of("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;Dr.;\r\nFN:Ann Lee\r\nTEL;TYPE=HOME:555\r\n"
                + "EMAIL;TYPE=INTERNET:ann@example.com\r\nPHOTO;ENCODING=b;TYPE=JPEG:" + b64 + "\r\nEND:VCARD\r\n"), HostContacts.vCards());
    }

    @Test
    public void syncIdIsTheUidElseTheFn() throws Exception {
        // With replace on, the sync id is the UID when present, else the FN: the two Anns differ
        // by UID and both stay, while the second Bob replaces the first, so TEL 3 is gone; an
        // untyped TEL comes back as TYPE=VOICE.
        add("BEGIN:VCARD\nUID:u1\nFN:Ann\nTEL:1\nEND:VCARD\nBEGIN:VCARD\nUID:u2\nFN:Ann\nTEL:2\nEND:VCARD\n"
                + "BEGIN:VCARD\nFN:Bob\nTEL:3\nEND:VCARD\nBEGIN:VCARD\nFN:Bob\nTEL:4\nEND:VCARD\n", true);
        List<String> cards = HostContacts.vCards();
        String all = cards.toString();
        assertEquals(all, 3, cards.size());
        assertTrue(all, all.contains("FN:Ann\r\nTEL;TYPE=VOICE:1") && all.contains("FN:Ann\r\nTEL;TYPE=VOICE:2")
                && all.contains("FN:Bob\r\nTEL;TYPE=VOICE:4") && !all.contains("VOICE:3"));
    }

    @Test
    public void deleteAllCountsEachRunFromZero() throws Exception {
        Utility utility = new Utility(RuntimeEnvironment.getApplication(), new ProgressDialog(RuntimeEnvironment.getApplication()));
        add("BEGIN:VCARD\nFN:A\nEND:VCARD\nBEGIN:VCARD\nFN:B\nEND:VCARD\n", false);
        utility.deleteAllContacts();
        add("BEGIN:VCARD\nFN:C\nEND:VCARD\n", false);
        utility.deleteAllContacts();
        // The counter holds 1, the second run's count, not the 3 deleted in all.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("Counter", 0).getInt("deletecontacts", 0));
    }

    @Test
    public void aCutCardEndsTheInputAndAGoneContactIsMadeAgain() throws Exception {
        add("BEGIN:VCARD\nUID:c\nFN:Cut\nEND:VCARD\n", true);
        new Utility(RuntimeEnvironment.getApplication(), new ProgressDialog(RuntimeEnvironment.getApplication())).deleteAllContacts();
        // The card lacks END:VCARD and has a line with no colon and a PHOTO given by URI; neither
        // of those lines shows up in the stored card.
        BufferedReader in = new BufferedReader(new StringReader("BEGIN:VCARD\r\nno colon\r\nUID:c\r\nPHOTO;VALUE=URI:http://x/a.jpg\r\nFN:Cut"));
        assertEquals(0, cards.parseVCard(in));
        // The sync table still maps c to the deleted contact, yet with replace on a new contact is
        // made.
        cards.addContact(RuntimeEnvironment.getApplication(), 0L, true);
        assertEquals(-1, cards.parseVCard(in));
        assertEquals(List.of("BEGIN:VCARD\r\nVERSION:3.0\r\nN:;;;;\r\nFN:Cut\r\nEND:VCARD\r\n"), HostContacts.vCards());
    }
}
