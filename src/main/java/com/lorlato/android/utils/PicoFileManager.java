/*
 * Stores and reads the SDK's files on an Android device. It resolves the app's private data folder
 * and a "lorlato" folder inside it, a shared "lorlato" folder beside the public Pictures
 * directory, and writes or reads byte arrays and UTF-8 strings that PicoCrypto encrypts with a
 * caller-supplied key. One eagerly created instance serves all callers. The package manager and
 * package name it needs are fetched once from PicoManager's current context and cached, so the
 * first path lookup needs PicoManager to already hold a context. The encrypted writes report
 * success as a boolean and the reads return null on any failure, while bitmaps are saved as PNG
 * with the outcome reported through a SaveImageFileListener.
 */
package com.lorlato.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lorlato.android.PicoManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public final class PicoFileManager {
    
    /**
     * Folder name used both for the private SDK folder and for the shared folder beside Pictures.
     */
    private static final String SDK_FOLDER_NAME = "lorlato";
    /**
     * Used to encode strings before encryption and to decode them after decryption, so text saved
     * by encryptStringAndSaveAsFile reads back unchanged through decryptStringFromFile.
     */
    private static final String DEFAULT_TEXT_ENCODING = "UTF-8";

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final PicoFileManager instance = new PicoFileManager();
    /**
     * Filled lazily by packageManager() and packageName(), and null until first use.
     */
    private PackageManager _packageManager;
    private String _packageName;

    private PicoFileManager() {
    }

    public static PicoFileManager getInstance() {
        return instance;
    }

    /**
     * Looks up this app's PackageInfo with no extra flags and returns its private data directory.
     * A package that is not found is logged and gives null, as does missing application info.
     */
    public final String pathForApplicationDataDirectory() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager().getPackageInfo(packageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (packageInfo != null && packageInfo.applicationInfo != null) ? packageInfo.applicationInfo.dataDir : null;
    }
    
    /**
     * Returns "<dataDir>/lorlato" and creates that folder if it is missing. mkdir creates only
     * the last level, so this relies on the data directory already existing. Returns null when the
     * data directory is unknown or the folder cannot be created.
     */
    public final String pathForSDKDirectory() {
        String result = null;
        String appDir = pathForApplicationDataDirectory();
        if (appDir != null) {
            result = appDir + File.separator + SDK_FOLDER_NAME;
            File result_file = new File(result);
            if (!result_file.exists()) {
                if (!result_file.mkdir()) {
                    result = null;
                }
            }
        }
        return result;
    }
    
    /**
     * The shared folder sits beside the public Pictures directory, as "<parent of
     * Pictures>/lorlato". Returns null if the folder is missing and the parent is not writable,
     * or if creation fails. A folder that already exists is returned without a write check.
     */
    public final File getDirectoryForSharedUserInfo() {
        File pubDir = getUserPublicDirectoryForPictures();
        File folderUsedBy3rdPartyApps = pubDir.getParentFile();
        File folderForLorlaTo = new File(folderUsedBy3rdPartyApps.getAbsolutePath() + File.separator + SDK_FOLDER_NAME);
        if (!folderForLorlaTo.exists()) {
            if (folderUsedBy3rdPartyApps.canWrite()) {
                if (!folderForLorlaTo.mkdir()) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return folderForLorlaTo;
    }
    
    /**
     * Creates the public Pictures directory and its parents if missing; the File is returned even
     * if creation failed, so the folder it names may still not exist.
     */
    public final File getUserPublicDirectoryForPictures() {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        return picturesDir;
    }
    
    /**
     * Encodes text as UTF-8 and passes the bytes to encryptDataAndSaveAsFile, returning that
     * method's result, or false if encoding fails.
     */
    public final boolean encryptStringAndSaveAsFile(String filename, String text, File dir, String aesKey) {
        boolean result = false;
        try {
            byte[] textBytes = text.getBytes(DEFAULT_TEXT_ENCODING);
            result = encryptDataAndSaveAsFile(filename, textBytes, dir, aesKey);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Writes PicoCrypto.encodeData(aesKey, data) to dir/filename and returns true only after the
     * bytes are flushed and the stream closed. Any exception while encrypting or writing,
     * including one from a null key, is logged and gives false.
     */
    public final boolean encryptDataAndSaveAsFile(String filename, byte[] data, File dir, String aesKey) {
        boolean result = false;
        File realFile = new File(dir, filename);
        // An existing file is removed before writing, so a failed write leaves no old copy behind;
        // a missing folder is created along with its parents.
        if (dir.exists()) {
            // if the file exists, delete it first
            if (realFile.exists())
                realFile.delete();
        } else {
            // The result of mkdirs is not checked; if the folder still does not exist, canWrite
            // below is false and the not-writable branch logs and returns false.
            dir.mkdirs();
        }
        if (dir.canWrite()) {
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(realFile));
                bufferedOutputStream.write(PicoCrypto.encodeData(aesKey.toCharArray(), data));
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                result = true;
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                result = false;
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                // Closes the stream when an exception skipped the close above; it is still null if
                // the FileOutputStream could not be opened.
                closeQuietly(bufferedOutputStream);
            }
        } else {
            PCLogger.d("AndroidProtoSDK", dir.toString() + " not writable!");
            PCLogger.d("AndroidProtoSDK", "Readable: " + dir.canRead());
            PCLogger.d("AndroidProtoSDK", "Exists: " + dir.exists());
        }
        return result;
    }
 
    
    /**
     * Reads dir/filename into a buffer sized to the file's length using a single read call.
     * Returns null if the file is missing or unreadable or a read error occurs; an empty file
     * gives a zero-length array.
     */
    public final byte[] dataFromFile(String filename, File dir) {
        byte[] result = null;
        File realFile = new File(dir, filename);
        if (realFile.exists() && realFile.canRead()) {
            result = new byte[(int) realFile.length()];
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(realFile));
                bufferedInputStream.read(result);
                bufferedInputStream.close();
            } catch (FileNotFoundException ex) {
                result = null;
                ex.printStackTrace();
            } catch (IOException ex) {
                result = null;
                ex.printStackTrace();
            } finally {
                closeQuietly(bufferedInputStream);
            }
        }
        return result;
    }

    /**
     * A null path counts as missing.
     */
    public final boolean fileExistsAtPath(String path) {
        return (path == null) ? false : (new File(path)).exists();
    }
    
    /**
     * Reads the raw bytes through dataFromFile and decodes them with PicoCrypto.decodeData. A
     * missing file, a read failure or any exception from decoding gives null.
     */
    public final byte[] decryptDataFromFile(String filename, File dir, String aesKey) {
        byte[] result = null;
        File realFile = new File(dir, filename);
        if (realFile.exists() && realFile.canRead()) {
            byte[] encodedData = dataFromFile(filename, dir);
            if (encodedData != null) {
                // decode data
                try {
                    result = PicoCrypto.decodeData(aesKey.toCharArray(), encodedData);
                } catch (Exception ex) {
                    result = null;
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Reverses encryptStringAndSaveAsFile by decrypting the bytes and decoding them as UTF-8;
     * returns null whenever decryption gives null.
     */
    public final String decryptStringFromFile(String filename, File dir, String aesKey) {
        String result = null;
        byte[] dataBytes = decryptDataFromFile(filename, dir, aesKey);
        if (dataBytes != null) {
            // convert it into string
            try {
                result = new String(dataBytes, DEFAULT_TEXT_ENCODING);
            } catch (UnsupportedEncodingException ex) {
                result = null;
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes image as PNG to directory/filename and reports through the listener on the calling
     * thread. A null listener or any null argument only logs an error and returns without a
     * callback. After those checks, each failure the method handles calls onSaveImageFileFail and
     * success calls onSaveImageFileSuccess.
     */
    public final void saveImageFileToDirectory(final Bitmap image, String directory, String filename, 
            final SaveImageFileListener listener) {
        if (listener != null) {
            if (image != null && directory != null && filename != null) {
                PCLogger.d("LorlaToAndroidSDK", "[PicoFileManager.saveImageFileToDirectory] Folder: " + directory + ", Filename: " + filename);
            } else {
                Log.e("LorlaToAndroidSDK", "[PicoFileManager.saveImageFileToDirectory] Null parameters detected!");
                return;
            }
        } else {
            Log.e("LorlaToAndroidSDK", "[PicoFileManager.saveImageFileToDirectory] Listener is null!");
            return;
        }
        
        // Check if the directory exists and that it's writable.
        // if it doesn't exists, create it first.
        File imageFolder = new File(directory);
        // mkdirs also creates missing parents; if it fails, the failure is reported before any
        // write is attempted.
        if (!imageFolder.exists()) {
            PCLogger.d("LorlaToAndroidSDK", "Folder (" + directory + ") not found, creating folder now");
            if (!imageFolder.mkdirs()) {
                Log.e("LorlaToAndroidSDK", "Folder (" + directory + ") cannot be created!");
                listener.onSaveImageFileFail(directory, filename);
                return;
            }
        }
        if (imageFolder.canWrite()) {
            File imageFilePath = new File(directory + File.separator + filename);
            FileOutputStream fos = null;
            try {
                // A bitmap can't be written as a GIF: a name containing ".gif", in any case, is
                // reported as failed, and a GIF already saved there is kept.
                if (filename.toLowerCase(java.util.Locale.ROOT).contains(".gif")) {
                    listener.onSaveImageFileFail(directory, filename);
                    return;
                }
                // An existing file with the same name is overwritten. The bytes are always PNG
                // whatever the extension, so photo.jpg would still hold PNG data.
                fos = new FileOutputStream(imageFilePath);
                // PNG is lossless, so Android ignores the quality argument of 0 here.
                image.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();
                fos.close();
                listener.onSaveImageFileSuccess(directory, filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onSaveImageFileFail(directory, filename);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onSaveImageFileFail(directory, filename);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                listener.onSaveImageFileFail(directory, filename);
            } finally {
                closeQuietly(fos);
            }
        } else {
            Log.e("LorlaToAndroidSDK", "Folder (" + directory + ") not writable!");
            listener.onSaveImageFileFail(directory, filename);
        }
    }

	/**
	 * Returns the length in bytes of whatever is at the given path, or 0 when the path is null or
	 * nothing exists there.
	 */
	public final Long getSizeOfFileInDirectory(String directory) {
		if (directory != null) {
			File fileToCheck = new File(directory);
			if (fileToCheck.exists()) {
				return fileToCheck.length();
			}
		}
		return 0L;
	}
	
	/**
	 * Fetched once from PicoManager's current context and cached, so a later change of context is
	 * not picked up.
	 */
	public final PackageManager packageManager() {
        if (_packageManager == null) {
            _packageManager = currentContext().getPackageManager();
        }
        return _packageManager;
    }

    public final String packageName() {
        if (_packageName == null) {
            _packageName = currentContext().getPackageName();
        }
        return _packageName;
    }
    
    /**
     * Supplies the context for the cached package manager and package name; it is only called
     * while those fields are still null.
     */
    private Context currentContext() {
        PicoManager m = PicoManager.getInstance();
        return m.currentContext();
    }

    /**
     * Null-safe close that logs an IOException instead of throwing it, so cleanup in a finally
     * block cannot replace the result already chosen.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defines how the SDK should notify whether saving the image file was successful or not.
     */
    public interface SaveImageFileListener {

        /**
         * Called after the image file was saved successfully.
         * @param path Directory where the image file was saved.
         * @param filename The filename of the image file.
         */
        void onSaveImageFileSuccess(String path, String filename);

        /**
         * Called after the attempt to save the image file was unsuccessful.
         * @param path Directory where the image file was supposed to be saved.
         * @param filename The filename of the image file.
         */
        void onSaveImageFileFail(String path, String filename);
    }
}
