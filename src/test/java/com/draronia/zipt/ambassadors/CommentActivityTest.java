/*
 * Comments on an ambassador's news item: Home's discover tab lists the item, its comment button
 * opens the comment screen, and the posted comment then shows in the list, reaches the back end
 * and clears the input.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;

import java.util.Arrays;

import org.junit.Test;

public class CommentActivityTest extends AmbassadorsTestBase {

    @Test
    public void aCommentOnANewsItemIsPostedAndListed() throws Exception {
        // Following ambassador "3" before Home is built means that ambassador's news item is there
        // for the discover feed to list.
        crm.follow(ME, "3");
        HomeActivity home = home();
        home.findViewById(R.id.tab_discover).performClick();
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.main_list);
        await(() -> texts(feed).contains("Sunrise in #Lisbon"));
        // The item under test is expected to be the first row of the feed.
        feed.getChildAt(0).findViewById(R.id.btn_comment).performClick();

        final CommentActivity comments = opened(home, CommentActivity.class);
        assertTrue(texts(comments).contains("Sunrise in #Lisbon"));
        ((EditText) comments.findViewById(R.id.et_message_text)).setText("Lovely light");
        comments.findViewById(R.id.btn_send).performClick();
        // Posting is asynchronous; the list has to show both the author's name and the comment
        // text.
        await(() -> texts(comments.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("Ada", "Lovely light")));
        // The back end records comments on news item "11" as "name: text".
        assertEquals(Arrays.asList("Ada: Lovely light"), crm.comments("11"));
        // After a successful post, the input is cleared.
        assertEquals("", ((EditText) comments.findViewById(R.id.et_message_text)).getText().toString());
    }
}
