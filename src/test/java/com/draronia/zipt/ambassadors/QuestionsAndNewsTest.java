/*
 * Covers each ambassador's questions-and-news page and the discover feed on the home screen. The
 * feed tests count adapter items, and the count includes one extra related-ambassadors row. They
 * check that the home list and the discover tab load pages of 30, that scrolling to the end loads
 * the last page, and that a follow made in a profile reloads the whole feed.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;

import java.util.Arrays;

import org.junit.Test;

public class QuestionsAndNewsTest extends AmbassadorsTestBase {

    @Test
    public void theAmbassadorsPageShowsTheirAnsweredQuestionsAndNews() throws Exception {
        crm.follow(ME, "3");
        HomeActivity home = home();
        // as a question or answer push opens it
        QuestionsAndNewsActivity.StartActivity("3", home);
        QuestionsAndNewsActivity page = opened(home, QuestionsAndNewsActivity.class);
        assertTrue(texts(page).containsAll(Arrays.asList("Amal Haddad", "Dana", "Where to eat in Porto?", "Try the market", "Sunrise in #Lisbon")));
        // News from the other ambassador is missing, so the page shows only the ambassador whose
        // id opened it.
        assertTrue(!texts(page).contains("New #song tonight"));
    }

    @Test
    public void theDiscoverTabSaysSoWhenNoAmbassadorIsFollowed() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.tab_discover).performClick();
        // With no follows, the discover tab shows a fixed message from resources instead of an
        // empty list.
        await(() -> texts(home).contains(home.getString(R.string.no_ambassadors_followed)));
    }

    @Test
    public void theDiscoverFeedPagesThroughEveryItem() throws Exception {
        crm.follow(ME, "3");
        crm.follow(ME, "7");
        // 2 news and a question from the seed, then 70 older news: 73 items in three pages of 30
        for (int i = 0; i < 70; i++) crm.postNews("3", "Older news " + i, 1400000000000L + i * 1000L);
        HomeActivity home = home();
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.main_list);
        // the first page, with the related-ambassadors row
        await(() -> feed.getAdapter().getItemCount() == 31);

        home.findViewById(R.id.tab_discover).performClick();
        // Once selected, the discover tab holds two pages: 60 items plus the row, 61 in all.
        await(() -> feed.getAdapter().getItemCount() == 61);
        await(() -> texts(feed).contains("Sunrise in #Lisbon"));

        feed.scrollBy(0, 100000);
        // Scrolling far down asks for the next page: 73 items plus the row gives 74, so the last
        // index is 73.
        await(() -> feed.getAdapter().getItemCount() == 74);
        feed.scrollToPosition(73);
        await(() -> ((LinearLayoutManager) feed.getLayoutManager()).findLastVisibleItemPosition() == 73);
        assertTrue(texts(feed).contains("Older news 0"));
        // The count stays at 74 after the end is reached, so no further page is added.
        assertEquals(74, feed.getAdapter().getItemCount());
    }

    @Test
    public void theDiscoverFeedReloadsWholeAfterAFollow() throws Exception {
        crm.follow(ME, "3");
        crm.postNews("3", "Older news 1", 1400000000000L);
        crm.postNews("3", "Older news 2", 1400000001000L);
        HomeActivity home = home();
        home.findViewById(R.id.tab_discover).performClick();
        final RecyclerView feed = (RecyclerView) home.findViewById(R.id.main_list);
        // 4 items and the related-ambassadors row
        await(() -> feed.getAdapter().getItemCount() == 5);

        // The follow is made from a profile opened over home, and the feed that home still holds
        // must pick it up.
        ProfileActivity.StartActivity("7", home);
        final ProfileActivity profile = opened(home, ProfileActivity.class);
        profile.findViewById(R.id.btnFollow).performClick();
        // Bruno's news joins: 5 items and the row again
        await(() -> feed.getAdapter().getItemCount() == 6);
        // Index 4 is the last item, so bringing it into view shows that the reloaded feed still
        // holds the older posts.
        feed.scrollToPosition(4);
        await(() -> texts(feed).contains("Older news 2"));
    }
}
