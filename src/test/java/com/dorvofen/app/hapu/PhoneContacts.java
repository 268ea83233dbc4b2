/*
 * Serves a list of contacts to the app under the contacts authority. are() replaces the list,
 * registers this provider with Robolectric and grants the contacts read permission. query then
 * answers both the contacts list and the phone number of a given contact from that same list.
 * Contacts get ids by position starting at 1, and the phone query maps an id back to its entry.
 */
package com.dorvofen.app.hapu;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's contacts for the job tests, served to the app through a contacts provider
 * (Robolectric has none): each contact's name and number, which the user lets the app read.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Static, so the rows set through are() reach the provider instance that Robolectric creates;
     * each entry holds a name, then a number.
     */
    private static final List<String[]> contacts = new ArrayList<String[]>();

    /** Pairs of a name and a number. */
    public static void are(String... namesAndNumbers) {
        contacts.clear();
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            contacts.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        // Registering after filling the list means the provider answers with the new rows from its
        // first query.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < contacts.size(); i++) {
                // Ids are positions plus one, e.g. the second contact gets id 2.
                cursor.addRow(new Object[]{i + 1, contacts.get(i)[0]});
            }
            return cursor;
        }
        // The phone uri and any other uri get this two-column cursor, but only the phone uri adds
        // a row; other uris come back empty.
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            // The id is whatever follows the first '=' in the selection, e.g. "contact_id = 2"
            // gives 2, which reads contacts.get(1).
            int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
            cursor.addRow(new Object[]{id, contacts.get(id - 1)[1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
