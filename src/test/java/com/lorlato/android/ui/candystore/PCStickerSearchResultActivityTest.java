/*
 * Opens the store front through the launcher from a blank host, as an app would. From there it
 * reaches the sticker search results screen by three routes: the featured section's more button, a
 * search link from a banner, and the newest section's more button. Each route checks the started
 * intent with nextStarted, builds the results screen from it and waits for the grid to fill. The
 * last test runs the lifecycle steps one by one so it can change the loader's page size between
 * create and start.
 */
package com.lorlato.android.ui.candystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import com.lorlato.android.StoreTestBase;
import com.lorlato.android.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.lucasr.smoothie.AsyncGridView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PCStickerSearchResultActivityTest extends StoreTestBase {
    /**
     * Built fresh before each test, so a tap in one test does not carry over to the next.
     */
    private PCStoreFrontActivity storeFront;

    @Before
    public void openStoreFront() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both callbacks are empty; the test needs only the intent the launcher starts, which is
        // read right after.
        CandyStoreLauncher.getInstance().launchStoreFront(host, new CandyStoreLauncher.LaunchStoreFrontListener() {
            @Override
            public void onLaunchSuccess(Context launcherContext, CandyStoreLauncher launcher) {
            }

            @Override
            public void onLaunchFail(Context launcherContext, CandyStoreLauncher launcher) {
            }
        });
        storeFront = Robolectric.buildActivity(PCStoreFrontActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the next started intent and checks that it opens the expected screen class, so a wrong
     * target fails on the class name instead of later.
     */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void moreOnTheFeaturedSectionListsTheFeaturedStickersAndATapOpensOne() throws Exception {
        ((TabLayout) storeFront.findViewById(R.id.pc_storefront_tabs)).getTabAt(1).select();
        // Selecting the tab at index 1 shows the fragment tagged featured, and its more button
        // starts the search screen.
        storeFront.getSupportFragmentManager().findFragmentByTag("featured").getView()
                .findViewById(R.id.button_pc_featured_stickers_more).performClick();
        Intent search = nextStarted(storeFront, PCStickerSearchResultActivity.class);
        // The search type travels as a serializable extra and must be FEATURED.
        assertEquals(PCStickerSearchResultActivity.SearchTypes.FEATURED, search.getSerializableExtra(PCStickerSearchResultActivity.SEARCH_TYPE_KEY));
        PCStickerSearchResultActivity results = Robolectric.buildActivity(PCStickerSearchResultActivity.class, search).setup().get();
        // For the featured search, the title is entry 2 of the search titles array.
        assertEquals(results.getResources().getStringArray(R.array.pc_sticker_search_titles)[2], results.getTitle().toString());

        final AsyncGridView grid = (AsyncGridView) results.findViewById(R.id.pc_sticker_search_grid);
        // Thumbnails are added after setup, so the test waits for the first grid child.
        await(() -> grid.getChildCount() > 0);
        PCStickerThumbnail first = ((PCStickerSearchGridItem) grid.getChildAt(0)).stickerThumbnail;
        // An ACTION_UP event at the origin acts as a tap, and the thumbnail opens the purchase
        // screen on it.
        first.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent purchase = nextStarted(results, PCStickerPurchaseActivity.class);
        // The purchase intent carries the content as a string, which must contain the tapped
        // sticker's id.
        assertTrue(purchase.getStringExtra(PCStickerPurchaseActivity.CONTENT_KEY).contains(first.getSticker().getContent().getContent_id()));
    }

    @Test
    public void aSearchLinkOnABannerListsTheStickersForItsWord() throws Exception {
        // The query value cat becomes both the search word and the results title.
        storeFront.onBannerFragmentTapped("picoYOUR_PICO_STORE_ID://candystore/search?query=cat");
        PCStickerSearchResultActivity results = Robolectric.buildActivity(PCStickerSearchResultActivity.class,
                nextStarted(storeFront, PCStickerSearchResultActivity.class)).setup().get();
        assertEquals("cat", results.getTitle().toString());
        final AsyncGridView grid = (AsyncGridView) results.findViewById(R.id.pc_sticker_search_grid);
        // both cat stickers and the cat pack
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    @Test
    public void scrollingToTheEndOfTheNewestStickersShowsTheirNextPage() throws Exception {
        // The newest section's more button is on the fragment tagged home, which is shown without
        // selecting a tab.
        storeFront.getSupportFragmentManager().findFragmentByTag("home").getView()
                .findViewById(R.id.button_pc_storefront_newest_more).performClick();
        // Only create runs here, so the cursor loader can be changed before the remaining
        // lifecycle steps start loading.
        ActivityController<PCStickerSearchResultActivity> screen = Robolectric.buildActivity(PCStickerSearchResultActivity.class,
                nextStarted(storeFront, PCStickerSearchResultActivity.class)).create();
        // The stand-in sells nine stickers: pages of five make two. The screen is shown once the first
        // page is in; that page fits on it, so its end is in view at once.
        screen.get().cursorLoader.setPageSize(5);
        // start, postCreate and resume are the steps setup runs after create. visible is left for
        // later, once the first page has loaded.
        final View progress = screen.start().postCreate(null).resume().get().findViewById(R.id.pc_sticker_search_progress);
        // The progress view goes away once the first page is in.
        await(() -> progress.getVisibility() == View.GONE);
        final AsyncGridView grid = (AsyncGridView) screen.visible().get().findViewById(R.id.pc_sticker_search_grid);
        // Nine children means 5 + 4: the second page was appended without the test scrolling.
        await(() -> grid.getChildCount() == 9);
    }
}
