/*
 * Gets a picture from the camera or the gallery, crops it to a centred square of at most MAX_SIDE
 * pixels a side, and returns the saved JPEG's path to the caller. onCreate picks a source file
 * path and starts the camera or the gallery picker. onActivityResult copies a gallery pick into
 * that same file, passes it through cropToSquare, deletes the source and finishes with the result.
 * sourcePath is the only state the two steps share, and onSaveInstanceState keeps it so that a
 * recreated activity can still finish the job.
 */
package com.draronia.zipt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo ("IntentType" = "CameraIntent") or picks one from the gallery ("GalleryIntent"),
 * crops it to the centre square and saves it as a JPEG. The saved file's absolute path goes back
 * in the "PathIntent" extra; a cancelled pick returns no data.
 */
public class CameraCropActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell the camera result from the gallery result; only
     * REQUEST_GALLERY leads to a copy.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * One bound is used twice: first to choose how much cropToSquare subsamples while decoding,
     * then to cap the side of the final square.
     */
    private static final int MAX_SIDE = 1024;
    private static final String SOURCE_PATH = "SourcePath";
    /**
     * Authority passed to FileProvider.getUriForFile, and also used to recognise a camera result
     * that only hands back our own output URI.
     */
    private static final String FILE_PROVIDER = "com.draronia.zipt.fileProvider";

    // The camera writes here; a gallery pick is copied here first, so both are read the same way.
    private String sourcePath;

    /**
     * The caller uploads the picture itself (ChatSettingsActivity), so only the source type is
     * used here.
     */
    public static void StartActivity(Activity activity, String intentType, String purpose, String roomId, int requestCode) {
        Intent intent = new Intent(activity, CameraCropActivity.class);
        intent.putExtra("IntentType", intentType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the path comes back from the bundle and nothing is launched again; the
        // pending result still reaches onActivityResult.
        if (savedInstanceState != null) {
            sourcePath = savedInstanceState.getString(SOURCE_PATH);
            return;
        }
        // The timestamp in the name gives each launch its own source file.
        File source = new File(getImageFolder(), "source_" + System.currentTimeMillis() + ".jpg");
        sourcePath = source.getAbsolutePath();
        // Any IntentType other than "CameraIntent", including a missing one, opens the gallery.
        if ("CameraIntent".equals(getIntent().getStringExtra("IntentType"))) {
            // The camera app cannot write to this app's folder by path, so it gets a content URI
            // together with the grant flags below.
            Uri outputUri = FileProvider.getUriForFile(this, FILE_PROVIDER, source);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // The picked image comes back as a content URI in data.getData().
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may push this activity out of memory while it is open.
        outState.putString(SOURCE_PATH, sourcePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null unless a crop succeeds, which makes the result RESULT_CANCELED on any
        // failure.
        String croppedPath = null;
        if (resultCode == RESULT_OK) {
            try {
                // A gallery pick is copied into sourcePath; a camera shot is already there through
                // EXTRA_OUTPUT. If the gallery returns no data, nothing is copied and cropToSquare
                // finds no image and returns null.
                if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                    copy(data.getData(), new File(sourcePath));
                } else if (requestCode == REQUEST_CAMERA && data != null && data.getData() != null
                        && !FILE_PROVIDER.equals(data.getData().getAuthority())) {
                    // Some Samsung cameras also leave a gallery copy; the app deletes it later.
                    ZiptApp.setSamsungPathImage(getMediaPath(data.getData()));
                }
                croppedPath = cropToSquare(sourcePath);
            } catch (IOException e) {
                // An IOException leaves croppedPath null, so the caller sees a cancel.
                e.printStackTrace();
            }
        }
        // The source file is deleted in every case; the cropped file has a different name and
        // survives.
        new File(sourcePath).delete();
        if (croppedPath != null) {
            Intent result = new Intent();
            result.putExtra("PathIntent", croppedPath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File getImageFolder() {
        // getExternalFilesDir can return null when external storage is not available, so internal
        // storage is used instead.
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getFilesDir();
        }
        // Does nothing if the folder already exists.
        folder.mkdirs();
        return folder;
    }

    private String getMediaPath(Uri uri) {
        // Asks only for the DATA column and returns null if the provider has no such column or no
        // row.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Streams the content in 8 KB chunks into target and overwrites any existing file.
     */
    private void copy(Uri uri, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input is closed even when opening the output fails.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Decodes the picture scaled down to about MAX_SIDE, turns it upright by its EXIF orientation,
     * keeps the centre square and writes it to a new JPEG. Returns null if it cannot be decoded.
     */
    private String cropToSquare(String path) throws IOException {
        // This first pass reads only the dimensions. A missing or non-image file leaves them at or
        // below zero, so the method returns null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size is doubled only while the smaller side stays at least MAX_SIDE. For a
        // 4000x3000 photo: 3000/2=1500 is at least 1024, so the size becomes 2; 3000/4=750 is not,
        // so it stops at 2 and the decode is 2000x1500.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Only the three rotation values are handled; a flip or an absent tag leaves the matrix
        // without rotation.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // A centred square looks the same under any of these rotations, so the crop is measured on
        // the unrotated bitmap. For 2000x1500 the side is 1500, which is over 1024, so the scale
        // is about 0.683.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            matrix.postScale(scale, scale);
        }
        // The offsets are (2000-1500)/2=250 and 0. The matrix rotates and scales just the cropped
        // region, and filtering smooths the scaling, giving a 1024x1024 result.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                side, side, matrix, true);

        // Not deleted here; the caller gets this path and owns the file.
        File cropped = new File(getImageFolder(), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(cropped);
        try {
            // Written as JPEG at quality 90.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return cropped.getAbsolutePath();
    }
}
