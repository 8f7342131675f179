/*
 * Feeds hand-written JSON in the store API's shapes to the model parser and to the search-result
 * factories, then checks what the SDK's clients read from the resulting objects. The tests cover
 * store info with its coin products, a billing validation answer, a mixed search result, and a
 * keyword search that wraps two such results.
 */
package com.lorlato.android.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store API's JSON shapes, read as the SDK's clients read them. */
@RunWith(RobolectricTestRunner.class)
public class PCModelObjectParserTest {

    @Test
    public void storeInfoAndBillingValidation() throws Exception {
        // The unknown "extra" key must not stop the parse.
        PCStore store = (PCStore) PCModelObjectParser.objectFromJsonString("{\"name\":\"Sticker Store\",\"currency\":{\"name\":\"coins\","
                + "\"products\":[{\"vendor_id\":\"coins.pack.100\",\"currency_product_id\":\"1\",\"quantity\":100,\"price\":0.99},"
                + "{\"vendor_id\":\"coins.pack.500\",\"currency_product_id\":\"2\",\"quantity\":500,\"price\":3.99}]},\"extra\":true}", PCStore.class);
        // Vendor ids come back in the order of the products array.
        assertArrayEquals(new String[] {"coins.pack.100", "coins.pack.500"}, store.availableVendorIds());
        assertEquals("2", store.currencyProductWithVendorId("coins.pack.500").getCurrency_product_id());
        // An unknown vendor id yields null rather than an exception.
        assertNull(store.currencyProductWithVendorId("gems_10"));

        PCValidateBillingResponse validation = (PCValidateBillingResponse) PCModelObjectParser.objectFromJsonString(
                "{\"store_user\":{\"store_user_id\":\"7\",\"wallet\":{\"balance\":150}},\"valid_transaction\":false}", PCValidateBillingResponse.class);
        assertFalse(validation.isValid_transaction());
        // The balance is read as an Integer object, hence the boxed expected value.
        assertEquals(Integer.valueOf(150), validation.getStore_user().getWallet().getBalance());
    }

    @Test
    public void searchResultsSplitIntoStickersAndPacks() throws Exception {
        JSONObject json = new JSONObject("{\"page\":1,\"per_page\":3,\"total_count\":9,\"category\":{\"tag_id\":2,\"name\":\"Food\"},\"results\":["
                + "{\"content_id\":\"cathappy\",\"name\":\"Happy cat\",\"file_type\":\"image/png\",\"tags\":[\"cat\",\"happy\"],\"price\":10,\"brand\":{\"name\":\"Lorlato\"}},"
                + "{\"content_group_id\":\"101\",\"name\":\"Cats\",\"price\":30,\"contents\":[{\"content_id\":\"catsad\",\"tags\":[\"sad\",\"cat\"]}]},"
                + "{\"banner\":\"dropped\"}]}");
        // The third result has neither a content_id nor a content_group_id and is dropped, so
        // actualCount is 2: one sticker and one pack.
        PCContentSearchResult result = PCContentSearchResult.contentSearchResultFromJSONObject(json);

        assertEquals(2, result.actualCount());
        assertEquals("Food", result.getCategory().getName());
        PCContentGroup cats = result.getContentGroups().get(0);
        // The pack's tags come from its sticker's tags, here in sorted order: catsad's "sad",
        // "cat" becomes [cat, sad].
        assertEquals("[cat, sad]", cats.tags().toString());
        // The pack's only sticker, catsad, is in the first list, so the pack counts as bought; the
        // second list lacks catsad.
        assertTrue(cats.isPurchased(Arrays.asList("catsad", "dogwow")));
        assertFalse(cats.isPurchased(Arrays.asList("cathappy")));
        // a sticker survives the JSON round trip of intent extras
        PCContent sticker = result.getContents().get(0);
        // Writing the sticker to a JSON string and parsing it back must keep nested objects such
        // as the brand, as well as lists such as the tags.
        PCContent copy = (PCContent) PCModelObjectParser.objectFromJsonString(PCModelObjectParser.jsonStringFromObject(sticker), PCContent.class);
        assertEquals("Lorlato", copy.getBrand().getName());
        assertEquals(Arrays.asList("cat", "happy"), copy.getTags());

        PCContentKeywordSearchResult found = PCContentKeywordSearchResult.contentKeywordSearchResultFromJSONObject(
                new JSONObject("{\"contents\":" + json + ",\"content_groups\":{\"page\":1,\"per_page\":3,\"total_count\":0,\"results\":[]}}"));
        // The same JSON serves as the contents part, where only the sticker is counted; the empty
        // results array gives the packs a count of 0.
        assertEquals(1, found.getContents().getContents().size());
        assertEquals(0, found.getContent_groups().actualCount());
    }
}
