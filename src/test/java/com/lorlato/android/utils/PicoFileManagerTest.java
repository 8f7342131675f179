/*
 * Saves a bitmap into the app's files folder under the name of a GIF that is already there. It
 * expects the save to report failure through its listener and the GIF's bytes to stay as written.
 */
package com.lorlato.android.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicoFileManagerTest {

    @Test
    public void aBitmapSavedUnderAGifNameFailsAndLeavesTheGifThere() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        File gif = new File(folder, "large.gif");
        // Writes a short GIF header, so the file exists and its bytes can be compared after the
        // save.
        Files.write(gif.toPath(), "GIF89a".getBytes(StandardCharsets.US_ASCII));
        // A one-slot array lets the anonymous listener record which callback ran.
        final String[] outcome = new String[1];
        PicoFileManager.getInstance().saveImageFileToDirectory(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), folder.getPath(), "large.gif",
                new PicoFileManager.SaveImageFileListener() {
                    @Override
                    public void onSaveImageFileSuccess(String path, String filename) {
                        outcome[0] = "saved";
                    }

                    @Override
                    public void onSaveImageFileFail(String path, String filename) {
                        outcome[0] = "failed";
                    }
                });
        // This is read straight after the call, so the listener must be called before
        // saveImageFileToDirectory returns.
        assertEquals("failed", outcome[0]);
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), StandardCharsets.US_ASCII));
    }
}
