/*
 * Robolectric test of a group picture change from end to end. It writes a 400 by 300 JPEG, opens
 * the group's settings, and follows the crop screen's gallery request with that photo. It then
 * checks the cropped file, hands the crop result back to the settings and saves.
 * assertSquareMiddle applies one expectation both to the crop's output file and to the room image
 * that chat ends up holding.
 */
package com.draronia.zipt;

import static com.draronia.zipt.ChatTest.BOB;
import static com.draronia.zipt.ChatTest.ME;
import static com.draronia.zipt.ChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A group's picture picked from the gallery in its settings, cropped square and uploaded as the room's avatar. */
@Config(qualifiers = "w360dp-h760dp")
public class CameraCropActivityTest extends ZiptTestBase {

    @Test
    public void aWidePhotoFromTheGalleryBecomesTheGroupsSquarePicture() throws Exception {
        signedUp(ME, "Ada");
        chat.signIn(BOB, "Bob");
        // A two-member room named Trip plans, which is the name openSettings looks for.
        String room = chat.createRoom("Trip plans", ME, BOB);
        // 400 x 300: red bands at the sides, blue in the middle 300 x 300
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.jpg");
        BufferedImage wide = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = wide.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 400, 300);
        g.setColor(Color.BLUE);
        // Blue covers x 50 to 349, exactly the centred 300 by 300 square of a 400-wide photo, so
        // only a centred crop is blue throughout.
        g.fillRect(50, 0, 300, 300);
        g.dispose();
        // JPEG is lossy, which is why assertSquareMiddle compares colour channels against
        // thresholds rather than exact values.
        ImageIO.write(wide, "jpg", photo);

        ChatSettingsActivity settings = ChatSettingsTest.openSettings();
        settings.findViewById(R.id.library_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CameraCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the intent the settings actually started, so it receives
        // whatever extras the settings passed.
        CameraCropActivity cropScreen = Robolectric.buildActivity(CameraCropActivity.class, crop.intent).setup().get();

        // The gallery answers with the picked photo.
        Intent pick = shadowOf(cropScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cropScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Getting the picked photo alone is enough for the crop screen to finish with RESULT_OK;
        // no further tap is needed.
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent result = shadowOf(cropScreen).getResultIntent();
        // The cropped image's file path comes back in the "PathIntent" string extra.
        assertSquareMiddle(ImageIO.read(new File(result.getStringExtra("PathIntent"))));

        // Delivers the crop result to the settings as the framework would when the crop screen
        // closes.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, result);
        // The new picture alone makes Save appear, just as a changed name does in the rename test.
        assertTrue(settings.findViewById(R.id.tvEdit).isShown());
        settings.findViewById(R.id.tvEdit).performClick();
        waitFor(settings::isFinishing);
        // Checks the image stored for the room, which shows the upload carried the cropped square
        // rather than the original photo.
        assertSquareMiddle(ImageIO.read(new ByteArrayInputStream(chat.roomImage(room))));
    }

    /** 300 x 300 and blue to its corners: the middle of the photo. */
    private static void assertSquareMiddle(BufferedImage image) {
        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());
        // Samples points 4 pixels in from the top-left and bottom-right corners. A crop that kept
        // either red band or was shifted sideways would put red at one of them.
        Color corner = new Color(image.getRGB(4, 4)), other = new Color(image.getRGB(295, 295));
        assertTrue(corner.getBlue() > 200 && corner.getRed() < 60);
        assertTrue(other.getBlue() > 200 && other.getRed() < 60);
    }
}
