/*
 * Contacts are added to one static list from any thread, and handleQ takes a copy of it under the
 * same lock, empties it and gives the copy to a HandleQueue request run by the passed spice
 * manager. For each contact the request copies the phone-book photo to a file named by contact id
 * and timestamp, then looks up the Users row with that phoneContactId and stores the file's path
 * in it. After the loop it writes the current time to shared preferences under
 * "SyncContactPhotos", even if no photo was saved. Contacts whose photo is missing or fails are
 * dropped, not put back in the list.
 */
package com.draronia.zipt.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.networking.spice.CustomSpiceManager;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the phone-book photos of contacts queued during a contact sync into the profile folder
 * and points their Users rows at the copies.
 */
public class ProfilePhotoHandle {

    /**
     * Shared by addToQueue and handleQ; every access is synchronized on the list itself, so adds
     * from other threads never interleave with the copy-and-clear.
     */
    private static final List<QModel> queue = new ArrayList<>();

    public static void addToQueue(QModel model) {
        synchronized (queue) {
            queue.add(model);
        }
    }

    /**
     * Runs the queue on the given (offline) manager. Contacts added while it runs wait for the
     * next call.
     */
    public static void handleQ(CustomSpiceManager spiceManager, FragmentActivity activity) {
        List<QModel> models;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // Copying and clearing inside one lock means a contact added at the same moment lands
            // either in this batch or in the list kept for the next call, never in both and never
            // lost.
            models = new ArrayList<>(queue);
            queue.clear();
        }
        // The application context is passed so the background request holds no reference to the
        // activity; with a null listener the Boolean result is not observed by anyone.
        spiceManager.execute(new HandleQueue(activity.getApplicationContext(), models), null);
    }

    /**
     * Its result is true whenever the loop finishes; per-contact failures don't change it, they
     * only skip that contact.
     */
    static class HandleQueue extends CustomSpiceRequest<Boolean> {

        private final Context context;
        private final List<QModel> models;

        HandleQueue(Context context, List<QModel> models) {
            super(Boolean.class);
            this.context = context;
            this.models = models;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            ContentResolver contentResolver = context.getContentResolver();
            String folder = LocalFilesManagement.getProfileImagesFolder();

            for (QModel model : models) {
                String path = savePhoto(contentResolver, folder, model);
                // A null path means no photo, an undecodable one or a write failure, and the
                // contact's row keeps whatever photo path it had.
                if (path == null) {
                    continue;
                }

                // querySingle yields at most one row, so only one Users row is updated even if
                // several share the same phoneContactId.
                Users user = new Select().from(Users.class)
                        .where(Condition.column("phoneContactId").eq(model.getPhoneContactId()))
                        .querySingle();
                if (user != null) {
                    user.setUserPhotoRawPath(path);
                    user.update();
                }
            }

            // Stamped after every run, including one where every contact was skipped.
            ZiptApp.getSharedPreferences().setCustomLong("SyncContactPhotos", System.currentTimeMillis());
            return true;
        }

        /**
         * Writes the contact's photo as <id>_<timestamp>.jpg and removes the copy of the older
         * timestamp. Returns null when the contact has no photo.
         */
        private String savePhoto(ContentResolver contentResolver, String folder, QModel model) {
            // The contact's Uri is built from its row id; passing true to
            // openContactPhotoInputStream asks for the high-resolution photo when the contact has
            // one.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, model.getPhoneContactId());
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri, true);
                if (in == null) {
                    return null;
                }
                // Decoding and re-encoding makes every stored copy a JPEG at quality 90, whatever
                // format the provider returned.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return null;
                }
                // For contact 42 with timestamp "5" the copy is 42_5.jpg in the profile folder.
                File file = new File(folder, model.getPhoneContactId() + "_" + model.getTimestamp() + ".jpg");
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                // The old copy is removed only after the new one is written; with old "4" and new
                // "5", 42_4.jpg is deleted, while equal timestamps skip this because the old name
                // is the file just written.
                if (model.getOldTimeStamp() != null && !model.getOldTimeStamp().equals(model.getTimestamp())) {
                    File old = new File(folder, model.getPhoneContactId() + "_" + model.getOldTimeStamp() + ".jpg");
                    if (old.exists()) {
                        old.delete();
                    }
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Errors while closing are swallowed so they can't replace the path already chosen
                // for return.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
