/*
 * Answers two kinds of query. A path starting with /phone_lookup is matched on its last segment,
 * and any other query is treated as the Data photo query. insert, update, delete and getType do
 * nothing. Tests register it under the contacts authority and switch the photo row with the static
 * flag.
 */
package announcer.name.callernametalker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts for the tests: one contact, id 7, "Ann Lee" at 5551234, with a photo row
 * when {@link #hasPhoto} is set.
 */
public class TestContactsProvider extends ContentProvider {
    static final String NUMBER = "5551234";
    static final String NAME = "Ann Lee";
    static final String ID = "7";
    /**
     * The flag is static so tests can set it without a provider instance; it persists between
     * tests unless setUp resets it.
     */
    static boolean hasPhoto;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/phone_lookup")) {
            // The cursor uses the caller's own columns; a number other than 5551234 gives zero
            // rows, which callers see as no contact.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (NUMBER.equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Any column other than the name or number gets the id: for example, a
                    // projection of DISPLAY_NAME and _ID gives the row "Ann Lee", "7".
                    row[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? NAME
                            : projection[i].equals(ContactsContract.PhoneLookup.NUMBER) ? NUMBER : ID;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        // The photo row of Data, asked for as "contact_id=<id> AND mimetype='<photo>'".
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        // The trailing space stops id 7 from matching a longer id such as contact_id=70.
        if (hasPhoto && selection.startsWith("contact_id=" + ID + " ")) {
            // Only the row's presence matters to the photo check; its value is arbitrary.
            cursor.addRow(new Object[]{1});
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
