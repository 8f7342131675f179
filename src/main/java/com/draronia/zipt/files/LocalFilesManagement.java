package com.draronia.zipt.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.draronia.zipt.ZiptApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's media folders, made on first use, and the user's own avatar copy.
 */
public class LocalFilesManagement {

    private static final String PROFILE_IMAGES_FOLDER = "ProfileImages";
    private static final String IMAGE_FOLDER = "Images";
    private static final String VIDEO_FOLDER = "Videos";

    public static String getProfileImagesFolder() {
        return getFolder(PROFILE_IMAGES_FOLDER);
    }

    public static String getImageFolder() {
        return getFolder(IMAGE_FOLDER);
    }

    public static String getVideoFolder() {
        return getFolder(VIDEO_FOLDER);
    }

    private static String getFolder(String name) {
        Context context = ZiptApp.getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Copies the chosen avatar (a content Uri, or else a file path) into the profile folder under
     * the new timestamp, and deletes the copy saved under the old one. Returns the new copy's
     * path, or "" when there is no avatar to save or it can't be read.
     */
    public static String saveMeAvatar(Uri avatarUri, String avatarPath, long newTimeStamp, String oldTimeStamp, Context context) {
        if (avatarUri == null && TextUtils.isEmpty(avatarPath)) {
            return "";
        }

        File target = new File(getProfileImagesFolder(), "me_" + newTimeStamp + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = avatarUri != null
                    ? context.getContentResolver().openInputStream(avatarUri)
                    : new FileInputStream(avatarPath);
            if (in == null) {
                return "";
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return "";
        } finally {
            close(in);
            close(out);
        }

        if (!TextUtils.isEmpty(oldTimeStamp) && !oldTimeStamp.equals(String.valueOf(newTimeStamp))) {
            File old = new File(getProfileImagesFolder(), "me_" + oldTimeStamp + ".jpg");
            if (old.exists()) {
                old.delete();
            }
        }
        return target.getAbsolutePath();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
