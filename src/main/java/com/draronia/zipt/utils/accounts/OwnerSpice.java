/*
 * Reads the device owner's profile from the contacts provider and returns each structured-name row
 * and each email row as its own OwnerProfile, with the other field null. A profile with one
 * display name and two addresses gives three entries. When the contacts permission is missing, the
 * SecurityException is logged and the rows read before it, normally none, are returned instead of
 * an error.
 */
package com.draronia.zipt.utils.accounts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.draronia.zipt.networking.spice.CustomSpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names and email addresses of the device owner's profile, to fill in the sign-up form.
 */
public class OwnerSpice extends CustomSpiceRequest<OwnerInfo> {

    private final Context context;

    public OwnerSpice(Context context) {
        super(OwnerInfo.class);
        // Only the application context is kept, so a pending request holds no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public OwnerInfo loadDataFromNetwork() throws Exception {
        List<OwnerInfo.OwnerProfile> owners = new ArrayList<>();

        Uri profileData = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        Cursor cursor = null;
        try {
            // The projection fixes column 0 as the MIME type and column 1 as DATA1, which holds
            // the display name for name rows and the address for email rows.
            cursor = context.getContentResolver().query(profileData,
                    new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                    ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(0);
                    String value = cursor.getString(1);
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        owners.add(new OwnerInfo.OwnerProfile(value, null));
                    } else {
                        owners.add(new OwnerInfo.OwnerProfile(null, value));
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the contacts permission the form stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed on every path, including the permission failure.
                cursor.close();
            }
        }
        return new OwnerInfo(owners);
    }
}
