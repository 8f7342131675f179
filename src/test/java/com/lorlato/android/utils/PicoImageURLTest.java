/*
 * Parses image URLs with PicoImageURL.getImageURL and checks which ones it accepts as store
 * images. It also checks the size and folder it reads from a URL and the address it builds for
 * another size.
 */
package com.lorlato.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicoImageURLTest {

    @Test
    public void onlyStoreImagesGetSizesAndLocalFolders() {
        PicoImageURL small = PicoImageURL.getImageURL("https://imagehost-one.example/stickers/t/cathappy/small.png");
        assertTrue(small.isValid());
        assertEquals(ImageSize.SMALL, small.getImageSize());
        // The folder is the part of the path after stickers/ and before the file name.
        assertEquals("t/cathappy/", small.getImageFolder());
        assertEquals("https://imagehost-one.example/stickers/t/cathappy/large.png", small.getCorrespondingURLStringForImageSize(ImageSize.LARGE));
        // XLARGE gives null for this URL, so not every size has a matching address.
        assertNull(small.getCorrespondingURLStringForImageSize(ImageSize.XLARGE));

        PicoImageURL numbered = PicoImageURL.getImageURL("http://imagehost-two.example/lorlato/m/100.png");
        // A numbered file name becomes a folder of its own: m/100.png turns into m/100/large.png.
        assertEquals("http://imagehost-two.example/lorlato/m/100/large.png", numbered.getCorrespondingURLStringForImageSize(ImageSize.LARGE));

        // The same path on another host is not valid, and a path outside stickers on the known
        // host is not valid either.
        assertFalse(PicoImageURL.getImageURL("https://cdn.example/stickers/t/cathappy/small.png").isValid());
        assertFalse(PicoImageURL.getImageURL("https://imagehost-one.example/banners/spring.png").isValid());
    }
}
