/*
 * Queries the contacts provider for one contact id. getPhoneNumber reads every phone row of that
 * contact, and getPhoto opens the contact's photo stream and decodes it into a Bitmap.
 */
package com.dordavo.wyfi.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a contact's phone numbers and photo from the contacts provider.
 */
public class WFContactsUtil {

    /** All numbers of the contact joined by ";", or "" when it has none. */
    public static String getPhoneNumber(Context context, int contactId) {
        StringBuilder numbers = new StringBuilder();
        // Selects only the number column, filtered by contact id through a bound argument; no sort
        // order is given, so the numbers come in the provider's order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);
        // A null cursor gives the empty string.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows "555 1" and "555 2" give "555 1;555 2"; the separator goes only between
                // numbers, never at the start.
                if (numbers.length() > 0) {
                    numbers.append(";");
                }
                numbers.append(cursor.getString(0));
            }
            cursor.close();
        }
        return numbers.toString();
    }

    /** The contact's photo, or null when it has none. */
    public static Bitmap getPhoto(Context context, int contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        // A null stream means the contact has no photo.
        if (input == null) {
            return null;
        }
        try {
            // decodeStream returns null when the data cannot be decoded; the finally block closes
            // the stream in either case.
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }
}
