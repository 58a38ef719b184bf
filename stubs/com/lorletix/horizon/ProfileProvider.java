package com.lorletix.horizon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the store's sign-in, as its profile provider content://com.lorletix.horizon.profile:
 * the caller's set-up signs a profile in by inserting it (id, name, locale), and a query answers that
 * profile as one row, or an empty cursor when nobody is signed in.
 */
public class ProfileProvider extends ContentProvider {
    private ContentValues mSignedIn;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mSignedIn = new ContentValues(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "name", "locale"});
        if (mSignedIn != null) {
            cursor.addRow(new Object[]{mSignedIn.getAsString("id"), mSignedIn.getAsString("name"), mSignedIn.getAsString("locale")});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
