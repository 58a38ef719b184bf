package com.lorletix.svclib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The signed-in user's profile, read from the store's profile provider.
 */
public class OVRProfile {
    private static final Uri PROFILE_URI = Uri.parse("content://com.lorletix.horizon.profile");
    public final String id;
    public final String name;
    public final String locale;

    // A missing provider or nobody signed in throws, so loadProfileAsync reports a failure.
    public OVRProfile(Context context) {
        // A provider that does not answer this URI gives a null cursor instead of throwing.
        Cursor cursor = context.getContentResolver().query(PROFILE_URI, new String[]{"id", "name", "locale"}, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("The profile provider was not found.");
        }
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("No profile is signed in.");
            }
            // A column missing from the cursor throws IllegalArgumentException, so every path
            // either sets all three final fields or throws.
            id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            locale = cursor.getString(cursor.getColumnIndexOrThrow("locale"));
        } finally {
            cursor.close();
        }
    }
}
