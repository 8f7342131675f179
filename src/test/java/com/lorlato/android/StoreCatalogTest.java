/*
 * Checks the store SDK's read-only catalog calls against the answers of the StoreServer that
 * StoreTestBase starts. Each test fires several fetches before waiting, and each listener fills
 * its own atomic holder. A single await then waits for all of them, so the order in which the
 * answers arrive does not matter. The assertions pin down paging, the split into stickers and
 * packs, category and event lookups, and keyword search.
 */
package com.lorlato.android;

import static org.junit.Assert.assertEquals;

import com.lorlato.android.candystore.PCCategoriesHelper;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.candystore.PCEventsHelper;
import com.lorlato.android.data.PCCategoriesSearchResult;
import com.lorlato.android.data.PCContentKeywordSearchResult;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.data.PCContentTag;
import com.lorlato.android.data.PCEventSearchResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class StoreCatalogTest extends StoreTestBase {

    /**
     * A single helper serves all content fetches of a test.
     */
    final PCContentHelper contents = new PCContentHelper();

    @Test
    public void newestPopularAndFeaturedContentsArePagedLists() throws Exception {
        final AtomicReference<PCContentSearchResult> newest = new AtomicReference<>(), popular = new AtomicReference<>(), featured = new AtomicReference<>();
        // Newest contents are asked for as page 2 with 2 items per page, the only call here that
        // is not a first page.
        contents.fetchNewestContents(new PCContentHelper.FetchNewestContentsListener() {
            public void onSuccess(PCContentSearchResult result, int page, int perPage) { newest.set(result); }
            public void onFail(int page, int perPage) { }
        }, 2, 2);
        contents.fetchPopularContentGroups(new PCContentHelper.FetchPopularContentGroupsListener() {
            public void onSuccess(PCContentSearchResult result, int page, int perPage) { popular.set(result); }
            public void onFail(int page, int perPage) { }
        }, 1, 10);
        // Only PAID featured contents are requested; four come back on a page of ten.
        contents.fetchFeaturedContents(new PCContentHelper.FetchFeaturedContentsListener() {
            public void onSuccess(PCContentSearchResult result, int page, int perPage) { featured.set(result); }
            public void onFail(int page, int perPage) { }
        }, 1, 10, PCContentHelper.FilterOption.PAID);
        // Every onFail is empty, so any failed request makes this await time out instead of
        // failing an assertion.
        await(() -> newest.get() != null && popular.get() != null && featured.get() != null);

        // total_count counts the whole list, 9, while the page itself holds at most 2 items, the
        // first of which is pizzaslice.
        assertEquals(9, newest.get().getTotal_count());
        assertEquals("pizzaslice", newest.get().getContents().get(0).getContent_id());
        assertEquals("Dogs", popular.get().getContentGroups().get(0).getName());
        assertEquals(4, featured.get().getContents().size());
    }

    @Test
    public void categoriesEventsAndKeywordSearch() throws Exception {
        final AtomicReference<PCCategoriesSearchResult> categories = new AtomicReference<>();
        final AtomicReference<PCEventSearchResult> events = new AtomicReference<>();
        final AtomicReference<PCContentKeywordSearchResult> found = new AtomicReference<>();
        final AtomicReference<PCContentSearchResult> food = new AtomicReference<>();
        // The categories are sorted by NAME, which is why the first result is expected to be
        // Animals.
        new PCCategoriesHelper().fetchAllCategories(new PCCategoriesHelper.FetchAllCategoriesListener() {
            public void onSuccess(PCCategoriesSearchResult result) { categories.set(result); }
            public void onFail() { }
        }, PCCategoriesSearchResult.SortType.NAME);
        new PCEventsHelper().fetchMainEvents(new PCEventsHelper.FetchMainEventsListener() {
            public void onSuccess(PCEventSearchResult result) { events.set(result); }
            public void onFail() { }
        }, true);
        // Both keywords go in one comma-separated string, and the answer holds stickers and packs
        // as two separate search results.
        contents.fetchAllContentsByKeywords("pizza,dog", new PCContentHelper.FetchAllContentsByKeywordsListener() {
            public void onSuccess(PCContentKeywordSearchResult result, int page, int perPage) { found.set(result); }
            public void onFail(String keywords, int page, int perPage) { }
        }, 1, 10);
        // Only the tag id is set; the category's name, Food, comes back from the server in the
        // result.
        PCContentTag tag = new PCContentTag();
        tag.setTag_id(2);
        contents.fetchContentsByCategory(tag, new PCContentHelper.FetchContentsByCategoryListener() {
            public void onSuccess(PCContentSearchResult result, int page, int perPage) { food.set(result); }
            public void onFail(PCContentTag tag, int page, int perPage) { }
        }, 1, 10);
        await(() -> categories.get() != null && events.get() != null && found.get() != null && food.get() != null);

        assertEquals("Animals", categories.get().getResults().get(0).getName());
        assertEquals(1, events.get().getEvents().size());
        assertEquals("candystore://newest-stickerpacks", events.get().getEvents().get(0).getUrl());
        // The keyword search returns four stickers, and its first pack is Dogs, the same pack that
        // leads the popular list.
        assertEquals(4, found.get().getContents().getContents().size());
        assertEquals("Dogs", found.get().getContent_groups().getContentGroups().get(0).getName());
        assertEquals("Food", food.get().getCategory().getName());
        assertEquals(2, food.get().getContents().size());
    }
}
