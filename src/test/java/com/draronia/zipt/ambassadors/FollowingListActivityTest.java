/*
 * Opens the followed-ambassadors screen with a list fetched by the same API request the home strip
 * uses, then checks its three sections: the ambassador grid, the news feed and the latest
 * questions. A tap in the grid opens that ambassador's questions-and-news page, and the
 * all-ambassadors button opens discovery.
 */
package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.data.AmbassadorListData;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

import java.util.Arrays;

import org.junit.Test;

public class FollowingListActivityTest extends AmbassadorsTestBase {

    @Test
    public void myAmbassadorsTheirNewsAndLatestQuestions() throws Exception {
        // Both follows are registered on the server before home opens, so the fetched list holds
        // two ambassadors.
        crm.follow(ME, "3");
        crm.follow(ME, "7");
        HomeActivity home = home();
        // the followed list, as the ambassador strip holds it
        final AmbassadorListData[] mine = new AmbassadorListData[1];
        home.getSpiceManager().execute(new AmbassadorApi.GetMyAmbassadorList(), new CustomSpiceListener<AmbassadorListData>() {
            @Override
            public void onRequestSuccess(AmbassadorListData data) {
                mine[0] = data;
            }
        });
        // The request finishes later than execute returns, so the slot is read only once it is
        // filled.
        await(() -> mine[0] != null);
        FollowingListActivity.StartActivity(mine[0].data, home, 1);
        FollowingListActivity list = opened(home, FollowingListActivity.class);

        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recycler_view_ambassador);
        assertEquals(Arrays.asList("Amal Haddad", "Bruno Costa"), texts(grid));
        assertTrue(texts(list.findViewById(R.id.recycler_view_news_feed)).contains("Sunrise in #Lisbon"));
        assertTrue(texts(list.findViewById(R.id.recycler_view_latest_questions)).containsAll(Arrays.asList("Where to eat in Porto?", "Try the market")));

        // a tap in the grid opens that ambassador's page
        grid.getChildAt(1).performClick();
        // The grid's second child is the second name asserted above, and that is the name the
        // opened page must show.
        QuestionsAndNewsActivity page = opened(list, QuestionsAndNewsActivity.class);
        assertEquals("Bruno Costa", ((TextView) page.findViewById(R.id.tvAmbassadorName)).getText().toString());
        assertTrue(texts(page).contains("New #song tonight"));

        list.findViewById(R.id.btn_all_ambassadors).performClick();
        opened(list, DiscoverActivity.class);
    }
}
