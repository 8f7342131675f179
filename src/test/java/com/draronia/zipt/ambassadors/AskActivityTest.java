/*
 * Asks ambassador "3" a question with one photo and one video attached, then checks what the back
 * end stored. The screen is opened as a push would open it and attachments come in through
 * answered pickers: the photo via an options dialog, the video directly. The test types the
 * question and sends, then reads back the stored question text and file bytes.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.dialogs.ChatMsgOptDialog;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AskActivityTest extends AmbassadorsTestBase {

    @Test
    public void aQuestionWithAPhotoAndAVideoIsUploadedThenPosted() throws Exception {
        HomeActivity home = home();
        // as the "ask" push opens it, by id
        AskActivity.StartActivity("3", true, home);
        // AskActivity.StartActivity only asks Home to start the screen; opened waits for that
        // start and builds the activity from its intent.
        final AskActivity ask = opened(home, AskActivity.class);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // ImageIO encodes a real 40×30 JPEG, so the photo is valid image data and its bytes can be
        // compared exactly after upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        // A short fixed byte array serves as the video; the upload is checked byte for byte
        // against it.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

        ask.findViewById(R.id.rl_add_photo).performClick();
        // Idling lets the options dialog fragment commit, so it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) ask.getSupportFragmentManager().findFragmentByTag(ChatMsgOptDialog.TAG);
        // The option is chosen by its visible label, read from the same string resource the dialog
        // uses.
        click(options.getView(), ask.getString(R.string.addfromlibrary));
        pick(ask, picked("photo.jpg", photo));
        // The video button opens a picker directly, with no options dialog in between.
        ask.findViewById(R.id.rl_add_video).performClick();
        pick(ask, picked("clip.mp4", video));
        // Both attachments have to be in the list before sending, or the post could go out with
        // fewer files.
        await(() -> ((android.support.v7.widget.RecyclerView) ask.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);

        ((EditText) ask.findViewById(R.id.etMessageText)).setText("Best month for Lisbon?");
        // The counter shows characters left out of 500: "Best month for Lisbon?" is 22 characters,
        // so it reads 478.
        assertEquals(String.valueOf(500 - 22), ((TextView) ask.findViewById(R.id.tvTextCount)).getText().toString());
        ask.findViewById(R.id.ibSend).performClick();
        // The test takes the appearance of this dialog as the sign that the upload and post have
        // finished.
        await(() -> ask.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG) != null);

        // Takes the first question stored for ambassador "3"; exactly one image and one video
        // entry are expected on it.
        JsonNode asked = crm.questionsTo("3").get(0);
        assertEquals("Best month for Lisbon?", asked.get("question").asText());
        assertEquals(1, asked.get("images").size());
        // The stored image path resolves to the uploaded file, which must match the JPEG bytes
        // exactly.
        assertArrayEquals(photo, crm.file(asked.get("images").get(0).asText()));
        assertEquals(1, asked.get("viewsCounter").size());
        // The video is stored as an entry under "viewsCounter" whose "link" names the uploaded
        // file.
        assertArrayEquals(video, crm.file(asked.get("viewsCounter").get(0).get("link").asText()));
    }

    /**
     * Writes the bytes into the app's cache directory and returns a file URI, like a picker result
     * pointing to a local file.
     */
    private static Uri picked(String name, byte[] bytes) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** Answers the picker the screen opened with the chosen file. */
    private static void pick(Activity screen, Uri uri) {
        // Takes the next activity started for a result, so calls have to match the order in which
        // the screen opens its pickers.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Answers that picker with RESULT_OK and the file URI as the intent's data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Clicks each TextView whose text equals the label exactly, searching the whole tree; if two
     * views match, both are clicked.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
