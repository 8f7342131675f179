/*
 * Checks that a purchased sticker's remote URL carries its content id, group id and file name. A
 * CandyBoxContent rebuilt from that URL alone must get all three back.
 */
package com.lorlato.android.candybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlato.android.data.PCContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandyBoxContentTest {

    @Test
    public void remoteURLCarriesContentAndGroupIds() {
        PCContent sticker = new PCContent();
        sticker.setContent_id("catsad");
        sticker.setMedium_image("https://imagehost-one.example/stickers/t/catsad/medium.png");
        CandyBoxContent purchased = new CandyBoxContent(sticker);
        // Setting a group id marks the sticker as bought within a pack, which isPurchasedAsGroup
        // must still report after the round trip.
        purchased.setContentGroupId("101");

        CandyBoxContent restored = new CandyBoxContent(purchased.getRemoteURL());

        assertEquals("catsad", restored.getContentId());
        assertEquals("101", restored.getContentGroupId());
        // The file name is the last part of the medium image URL.
        assertEquals("medium.png", restored.getFileName());
        assertTrue(restored.isPurchasedAsGroup());
    }
}
