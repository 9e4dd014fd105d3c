package com.pelbero.manage.contactsmanager.sirius;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one vCard at a time and writes it into the contacts provider. The sync table of VcfIO
 * maps each card's sync id (its UID, else its FN) to the raw contact made from it, so a card seen
 * before is either replaced in that contact or added beside it.
 */
public class ContactUtility {

	/**
	 * The statements are rebound on every call, so one instance must not be used by two threads at
	 * once.
	 */
	private final SQLiteStatement querySyncId;
	private final SQLiteStatement queryPersonId;
	private final SQLiteStatement insertSyncId;

	/**
	 * Characters of the current card, counted by readLine from the first line read.
	 */
	private long parseLen;
	private String uid;
	private String formattedName;
	private String[] name;
	private final List<String[]> phones = new ArrayList<String[]>();
	private final List<String[]> emails = new ArrayList<String[]>();
	private byte[] photo;

	public ContactUtility(SQLiteStatement querySyncId, SQLiteStatement queryPersonId,
			SQLiteStatement insertSyncId) {
		this.querySyncId = querySyncId;
		this.queryPersonId = queryPersonId;
		this.insertSyncId = insertSyncId;
	}

	/**
	 * Reads the next BEGIN:VCARD .. END:VCARD. Negative: no card was read; 0: a card was read and
	 * the input ends after it; positive: a card was read and more may follow.
	 */
	public long parseVCard(BufferedReader in) throws IOException {
		// Every field is reset so nothing of the previous card carries over.
		parseLen = 0;
		uid = null;
		formattedName = null;
		name = null;
		phones.clear();
		emails.clear();
		photo = null;

		String line;
		// Skips lines up to BEGIN:VCARD; input that ends first gives -1.
		do {
			line = readLine(in);
			if (line == null) {
				return -1;
			}
		} while (!line.trim().equalsIgnoreCase("BEGIN:VCARD"));

		// Continuation lines, starting with a space or a tab, are joined to the line before.
		StringBuilder property = null;
		// A property is added only when the next line starts, since a continuation may still
		// follow it.
		while ((line = readLine(in)) != null) {
			if (property != null && (line.startsWith(" ") || line.startsWith("\t"))) {
				property.append(line.substring(1));
				continue;
			}
			if (property != null) {
				addProperty(property.toString());
			}
			if (line.trim().equalsIgnoreCase("END:VCARD")) {
				// Already added above, so clearing it keeps the check after the loop from adding
				// it twice.
				property = null;
				break;
			}
			property = new StringBuilder(line);
		}
		// Input ended without END:VCARD; the last property is still kept.
		if (property != null) {
			addProperty(property.toString());
		}

		// Peeks one character to tell whether input follows; mark and reset leave it for the next
		// call.
		in.mark(1);
		int next = in.read();
		in.reset();
		return next == -1 ? 0 : parseLen;
	}

	/**
	 * The characters the last parseVCard consumed, line ends included.
	 */
	public long getParseLen() {
		return parseLen;
	}

	/**
	 * Writes the last parsed card into the contacts provider. With replace, a card whose sync id
	 * was seen before overwrites the data of the contact made from it; otherwise it is added as a
	 * new contact.
	 */
	public void addContact(Context context, long personId, boolean replace) {
		ContentResolver resolver = context.getContentResolver();
		// UID first, else FN. Without either, existing stays 0 and the card is always added as a
		// new contact.
		String syncId = uid != null ? uid : formattedName;

		long existing = 0;
		if (syncId != null) {
			queryPersonId.bindString(1, syncId);
			try {
				// Throws SQLiteDoneException when no row matches the sync id.
				existing = queryPersonId.simpleQueryForLong();
			} catch (SQLiteDoneException e) {
				existing = 0;
			}
		}
		// A mapping to a contact that no longer exists is treated as unknown.
		if (existing != 0 && !rawContactExists(resolver, existing)) {
			existing = 0;
		}

		long rawContactId;
		if (replace && existing != 0) {
			rawContactId = existing;
			// Replacing removes every data row of the contact and inserts the card's rows below;
			// the raw contact itself stays.
			resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
					new String[] { String.valueOf(rawContactId) });
		} else {
			ContentValues values = new ContentValues();
			// No account, so the contact is kept on the device only.
			values.putNull(RawContacts.ACCOUNT_TYPE);
			values.putNull(RawContacts.ACCOUNT_NAME);
			Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
			rawContactId = Long.parseLong(rawContactUri.getLastPathSegment());
			// Only a first-seen sync id is recorded; a duplicate added without replace leaves the
			// mapping on the first contact.
			if (syncId != null && existing == 0) {
				recordSyncId(rawContactId, syncId);
			}
		}

		if (formattedName != null || name != null) {
			ContentValues values = dataRow(rawContactId, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, formattedName);
			if (name != null) {
				// N holds family;given;middle;prefix;suffix. "Doe;John;;Dr." gives Doe, John,
				// null, Dr., null.
				values.put(StructuredName.FAMILY_NAME, part(name, 0));
				values.put(StructuredName.GIVEN_NAME, part(name, 1));
				values.put(StructuredName.MIDDLE_NAME, part(name, 2));
				values.put(StructuredName.PREFIX, part(name, 3));
				values.put(StructuredName.SUFFIX, part(name, 4));
			}
			resolver.insert(Data.CONTENT_URI, values);
		}
		for (String[] phone : phones) {
			ContentValues values = dataRow(rawContactId, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone[0]);
			values.put(Phone.TYPE, phoneType(phone[1]));
			resolver.insert(Data.CONTENT_URI, values);
		}
		for (String[] email : emails) {
			ContentValues values = dataRow(rawContactId, Email.CONTENT_ITEM_TYPE);
			values.put(Email.ADDRESS, email[0]);
			values.put(Email.TYPE, emailType(email[1]));
			resolver.insert(Data.CONTENT_URI, values);
		}
		if (photo != null) {
			ContentValues values = dataRow(rawContactId, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}

	private void recordSyncId(long rawContactId, String syncId) {
		insertSyncId.bindLong(1, rawContactId);
		insertSyncId.bindString(2, syncId);
		try {
			insertSyncId.executeInsert();
		} catch (android.database.SQLException e) {
			// The sync id still points at a contact deleted since; the card stays a new contact.
		}
	}

	private static boolean rawContactExists(ContentResolver resolver, long rawContactId) {
		Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	private static ContentValues dataRow(long rawContactId, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		return values;
	}

	private static String part(String[] parts, int i) {
		// A missing or empty part becomes null, so no empty column is written.
		return i < parts.length && parts[i].length() > 0 ? parts[i] : null;
	}

	/**
	 * params is upper case; the first match wins, so "CELL;WORK" is mobile.
	 */
	private static int phoneType(String params) {
		if (params.contains("CELL")) return Phone.TYPE_MOBILE;
		if (params.contains("HOME")) return Phone.TYPE_HOME;
		if (params.contains("WORK")) return Phone.TYPE_WORK;
		return Phone.TYPE_OTHER;
	}

	private static int emailType(String params) {
		if (params.contains("HOME")) return Email.TYPE_HOME;
		if (params.contains("WORK")) return Email.TYPE_WORK;
		return Email.TYPE_OTHER;
	}

	/**
	 * Keeps N, FN, TEL, EMAIL, UID and PHOTO; other properties are skipped.
	 */
	private void addProperty(String line) {
		int colon = line.indexOf(':');
		if (colon < 0) {
			return;
		}
		// A group prefix is dropped from the key: "item1.EMAIL;TYPE=WORK:x" gives key EMAIL and
		// params ";TYPE=WORK".
		String[] head = line.substring(0, colon).toUpperCase().split(";");
		String key = head[0].substring(head[0].lastIndexOf('.') + 1);
		String params = line.substring(head[0].length(), colon).toUpperCase();
		String value = line.substring(colon + 1);

		if (key.equals("FN")) {
			formattedName = unescape(value);
		} else if (key.equals("N")) {
			// Splits on semicolons not escaped by a backslash; -1 keeps trailing empty parts.
			String[] parts = value.split("(?<!\\\\);", -1);
			for (int i = 0; i < parts.length; i++) {
				parts[i] = unescape(parts[i]);
			}
			name = parts;
		} else if (key.equals("TEL")) {
			phones.add(new String[] { unescape(value), params });
		} else if (key.equals("EMAIL")) {
			emails.add(new String[] { unescape(value), params });
		} else if (key.equals("UID")) {
			uid = unescape(value);
		} else if (key.equals("PHOTO") && (params.contains("ENCODING=B") || params.contains(";BASE64"))) {
			StringBuffer data = new StringBuffer(value);
			int len = Base64EnCoder.decodeInPlace(data);
			photo = new byte[len];
			// Each of the first len characters is cut to its low byte.
			for (int i = 0; i < len; i++) {
				photo[i] = (byte) data.charAt(i);
			}
		}
	}

	private static String unescape(String value) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// \n or \N becomes a newline and any other escaped character stands for itself, e.g.
			// "\," gives ","; a lone backslash at the end is kept.
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				out.append(n == 'n' || n == 'N' ? '\n' : n);
			} else {
				out.append(c);
			}
		}
		return out.toString().trim();
	}

	/**
	 * Reads one line and counts its characters, the line end included, into parseLen. Null at the
	 * end of the input.
	 */
	private String readLine(BufferedReader in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			parseLen++;
			// "FN:A\r\n" adds 6 to parseLen; the \r is dropped below, so CRLF and LF lines read
			// alike.
			if (c == '\n') {
				break;
			}
			line.append((char) c);
		}
		// A last line without a line end is still returned.
		if (c == -1 && line.length() == 0) {
			return null;
		}
		int end = line.length();
		if (end > 0 && line.charAt(end - 1) == '\r') {
			line.setLength(end - 1);
		}
		return line.toString();
	}
}
