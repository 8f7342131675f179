/*
 * Buys whole sticker packs with store coins, using one helper that fetches a group and another
 * that runs the purchase, each waiting on the main looper through await. The affordable pack must
 * be debited and must appear in the candy box with its stickers. The other pack costs more than
 * the fresh user's wallet holds, so it must be refused with no debit and no candy-box entry.
 */
package com.lorlato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.user.PicoUser;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class StorePurchaseTest extends StoreTestBase {

    @Test
    public void groupBoughtWithCoinsIsDebitedAndLandsInCandyBox() throws Exception {
        PCContentGroup birds = fetchGroup("105");
        int balance = balance();

        assertEquals("Purchase successful", buy(birds));
        // The pack costs 20 coins, so a balance of 150 would drop to 130.
        assertEquals(balance - 20, balance());
        // The candy box keys purchased groups by group id; pack 105 holds two stickers.
        assertEquals(2, CandyBoxService.getInstance().fetchPurchasedContentGroupsForCurrentUser().get("105").size());
    }

    @Test
    public void groupDearerThanTheWalletIsRefused() throws Exception {
        PCContentGroup pizza = fetchGroup("103");
        int balance = balance();

        // Only the start of the refusal message is fixed, so a prefix match is used.
        assertTrue(buy(pizza).startsWith("failed: Not enough coins"));
        assertEquals(balance, balance());
        // A refused purchase leaves no trace of the group in the candy box.
        assertFalse(CandyBoxService.getInstance().fetchPurchasedContentGroupsForCurrentUser().containsKey("103"));
    }

    private static int balance() {
        return PicoUser.currentUser().getStoreUser().getWallet().getBalance();
    }

    /**
     * Waits until the group arrives; a failed fetch ends in await's timeout.
     */
    private static PCContentGroup fetchGroup(String id) throws Exception {
        final AtomicReference<PCContentGroup> group = new AtomicReference<>();
        new PCContentHelper().fetchContentGroup(id, new PCContentHelper.FetchContentGroupListener() {
            public void onSuccess(PCContentGroup contentGroup) { group.set(contentGroup); }
            public void onFail(String contentGroupId) { }
        });
        await(() -> group.get() != null);
        return group.get();
    }

    /**
     * Returns the success message, or the failure message prefixed with "failed: ", so callers can
     * test both with plain string checks.
     */
    private static String buy(PCContentGroup group) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        CandyStore.getInstance().purchaseContentGroupWithStoreCurrency(group, new CandyStore.PurchaseContentGroupWithStoreCurrencyListener() {
            public void onSuccess(PCContentGroup group, String message) { result.set(message); }
            public void onFail(PCContentGroup group, String message) { result.set("failed: " + message); }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
