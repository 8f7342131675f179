package com.draronia.zipt.ambassadors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;

import org.junit.Test;

public class NewsActivityTest extends AmbassadorsTestBase {

    @Test
    public void aNewsItemInTheDiscoverFeedOpensItsArticle() throws Exception {
        crm.follow(ME, "3");
        String url = "https://news.example/porto-markets";
        crm.postNews("3", "Porto's markets", System.currentTimeMillis(), url);
        HomeActivity home = home();
        home.findViewById(R.id.tab_discover).performClick();
        final View feed = home.findViewById(R.id.main_list);
        // a news item with a link ends with the read-more label
        final String caption = "Porto's markets" + home.getString(R.string.read_more);
        await(() -> find(feed, caption) != null);

        find(feed, caption).performClick();
        NewsActivity news = opened(home, NewsActivity.class);
        assertEquals("Amal Haddad", ((TextView) news.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) news.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
