/*
 * Likes a question, its answer and a news item on one ambassador's page. Each time it checks the
 * count shown in the row against the count the server keeps under a type-and-id key, then taps
 * again to take back the news and answer likes. Each row is taken once, as the first child of its
 * list, so the same views are read after every tap.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;

import org.junit.Test;

public class LikesTest extends AmbassadorsTestBase {

    @Test
    public void questionsAnswersAndNewsAreLikedAndUnliked() throws Exception {
        crm.follow(ME, "3");
        HomeActivity home = home();
        QuestionsAndNewsActivity.StartActivity("3", home);
        QuestionsAndNewsActivity page = opened(home, QuestionsAndNewsActivity.class);
        final View question = ((RecyclerView) page.findViewById(R.id.recycler_view_questions)).getChildAt(0);
        final View news = ((RecyclerView) page.findViewById(R.id.recycler_view_news_feed)).getChildAt(0);

        question.findViewById(R.id.btn_like_question).performClick();
        // The count in the row changes only after the server answers, so each tap is followed by a
        // wait.
        await(() -> text(question, R.id.count).equals("1"));
        assertEquals(1, crm.likes("question:21"));

        question.findViewById(R.id.btn_like_answer).performClick();
        await(() -> text(question, R.id.reply_count).equals("1"));
        assertEquals(1, crm.likes("answer:21a"));

        news.findViewById(R.id.btn_like_item).performClick();
        // The news count is a separate label: it has to become visible as well as read 1.
        await(() -> news.findViewById(R.id.tv_no_likes).getVisibility() == View.VISIBLE && text(news, R.id.tv_no_likes).equals("1"));
        assertEquals(1, crm.likes("news:11"));

        // a second tap takes the like back
        news.findViewById(R.id.btn_like_item).performClick();
        // With no likes left the label is hidden as INVISIBLE, not GONE, and the wait checks for
        // that exact state.
        await(() -> news.findViewById(R.id.tv_no_likes).getVisibility() == View.INVISIBLE);
        // The answer button toggles the same way, and its count returns to 0.
        question.findViewById(R.id.btn_like_answer).performClick();
        await(() -> text(question, R.id.reply_count).equals("0"));
        assertEquals(0, crm.likes("news:11"));
        assertEquals(0, crm.likes("answer:21a"));
    }

    /**
     * Reads the text of the view with the given id inside one row, converted to a String for
     * comparison.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
