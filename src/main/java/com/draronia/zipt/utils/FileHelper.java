/*
 * Resolves a Uri to a filesystem path by branching on its kind. Storage-access documents are split
 * by provider authority into an external-storage path, a downloads row or a media-store row. Other
 * content Uris are queried directly, and file Uris give their own path. Every content lookup goes
 * through getDataColumn, which reads the DATA column of the first row and returns null on an empty
 * result or any exception.
 */
package com.draronia.zipt.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked content Uri into a file path.
 */
public class FileHelper {

    /**
     * The file path behind a document, media or file Uri, or null when the provider gives none.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here have the form "<volume>:<relative path>". Only the primary volume maps
                // onto the external storage directory, so other volumes fall through to null.
                String[] split = documentId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // Newer providers give "raw:<path>" ids.
                    return documentId.startsWith("raw:") ? documentId.substring(4) : null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = documentId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown media kind, or an id with no part after ":", leaves nothing to look
                // up.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                // The part after the colon is the row id, matched against _id in the chosen media
                // table.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider lacks the DATA column, and the
                // catch below turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor after the early return as well as after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
