/*
 * Checks two paths from a news item in the home screen's discover feed. A caption with a link
 * opens an article screen that loads that link in its web view. A video item opens a video dialog
 * that is still there after the activity is recreated, as it would be on rotation. The video item
 * is made by posting ordinary news and then editing the server's stored JSON for it through
 * reflection. find searches the view tree depth first for a visible TextView whose text matches
 * exactly.
 */
package com.draronia.zipt.ambassadors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.dialogs.VideoDialog;
import com.draronia.zipt.stub.CrmServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsActivityTest extends AmbassadorsTestBase {

    @Test
    public void aNewsItemInTheDiscoverFeedOpensItsArticle() throws Exception {
        crm.follow(ME, "3");
        String url = "https://news.example/porto-markets";
        crm.postNews("3", "Porto's markets", System.currentTimeMillis(), url);
        HomeActivity home = home();
        // The feed fills only once the discover tab is selected.
        home.findViewById(R.id.tab_discover).performClick();
        final View feed = home.findViewById(R.id.main_list);
        // a news item with a link ends with the read-more label
        final String caption = "Porto's markets" + home.getString(R.string.read_more);
        await(() -> find(feed, caption) != null);

        find(feed, caption).performClick();
        NewsActivity news = opened(home, NewsActivity.class);
        // The article screen takes the ambassador's name as its title, not the caption.
        assertEquals("Amal Haddad", ((TextView) news.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) news.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNewsVideoOpenedInTheDiscoverFeedStillPlaysAfterTheScreenTurns() throws Exception {
        crm.follow(ME, "3");
        String video = "https://video.example/porto-night.mp4";
        postVideo("3", "Porto at night", video);
        signedUp(ME, "Ada");
        // The activity is built through a controller instead of the base helper, because the
        // controller is needed later to recreate it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.tab_discover).performClick();
        final View feed = controller.get().findViewById(R.id.main_list);
        await(() -> find(feed, "Porto at night") != null);
        View row = find(feed, "Porto at night");
        while (row.findViewById(R.id.iv_type_video) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_type_video).performClick();
        // Idling the main looper lets the dialog's fragment transaction run before the activity is
        // recreated.
        shadowOf(getMainLooper()).idle();

        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // dialog has to be found again by tag in the new fragment manager.
        HomeActivity turned = controller.recreate().get();
        VideoDialog dialog = (VideoDialog) turned.getSupportFragmentManager().findFragmentByTag(VideoDialog.TAG);
        assertEquals(video, shadowOf((VideoView) dialog.getView().findViewById(R.id.video_view)).getVideoURIString());
    }

    /** The stand-in posts picture news only; this makes one a video, as Instagram describes it. */
    @SuppressWarnings("unchecked")
    private void postVideo(String ambassadorId, String caption, String videoUrl) throws Exception {
        String id = crm.postNews(ambassadorId, caption, System.currentTimeMillis());
        // The news map is private to CrmServer, so reflection opens it; the item fetched is the
        // object stored in that map, so editing it in place changes what is stored.
        Field news = CrmServer.class.getDeclaredField("news");
        news.setAccessible(true);
        ObjectNode item = ((Map<String, ObjectNode>) news.get(crm)).get(id);
        // Each putObject returns the new child node, so the chain builds videos, then
        // standard_resolution inside it, then sets url at the deepest level.
        item.put("instagramType", "video").putObject("videos").putObject("standard_resolution").put("url", videoUrl);
    }

    private static TextView find(View view, String text) {
        // A view that is not visible cuts off its whole subtree, so text inside a hidden container
        // never matches.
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
