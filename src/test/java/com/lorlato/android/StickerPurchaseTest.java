/*
 * Drives single stickers and coin packs through the store SDK, starting from StoreTestBase's fresh
 * store user. One test fetches a sticker, buys it with the wallet's coins, checks the debit and
 * the candy box, and then runs the background download service by hand so the image files get
 * written. The others link the store user to a phone number and start a coin-pack purchase that
 * must report an error and leave the wallet alone. Each asynchronous step parks its callback's
 * result in an atomic holder that await polls while pumping the main looper, where the SDK
 * answers.
 */
package com.lorlato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlato.android.billing.IPaymentHelper;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.services.PicoDownloadService;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PicoImageURL;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StickerPurchaseTest extends StoreTestBase {

    @Test
    public void stickerBoughtWithCoinsLandsInCandyBoxAndIsDownloaded() throws Exception {
        final AtomicReference<PCContent> sticker = new AtomicReference<>();
        new PCContentHelper().fetchContent("cathappy", new PCContentHelper.FetchContentListener() {
            public void onSuccess(PCContent content) { sticker.set(content); }
            public void onFail(String contentId) { }
        });
        // onFail leaves the holder null, so a failed fetch shows up as await's timeout rather than
        // as an assertion.
        await(() -> sticker.get() != null);
        // The balance is read after the fetch and before buying, so the check below measures only
        // this purchase: 10 coins, so a balance of 150 would become 140.
        int balance = PicoUser.currentUser().getStoreUser().getWallet().getBalance();

        final AtomicReference<String> bought = new AtomicReference<>();
        CandyStore.getInstance().purchaseContentWithStoreCurrency(sticker.get(), new CandyStore.PurchaseContentWithStoreCurrencyListener() {
            public void onSuccess(PCContent content, String message) { bought.set(message); }
            // The "failed: " prefix makes the equality check below print the server's message when
            // the purchase is refused.
            public void onFail(PCContent content, String message) { bought.set("failed: " + message); }
        });
        await(() -> bought.get() != null);

        assertEquals("Purchase successful", bought.get());
        assertEquals(balance - 10, (int) PicoUser.currentUser().getStoreUser().getWallet().getBalance());
        assertEquals("cathappy", CandyBoxService.getInstance().fetchPurchasedContentForCurrentUser("happy").get(0).getContentId());
        // the medium image is saved at once, small and large by the download service
        final File medium = localFile(sticker.get().getMedium_image()), small = localFile(sticker.get().getSmall_image());
        await(() -> medium.length() > 0);
        // The purchase queued the remaining images as a service start. Robolectric records started
        // services rather than running them, so the intent is taken from the application and
        // handled synchronously on the next line.
        Intent background = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(PicoDownloadService.class, background).handleIntent();
        // The small file only appears once the service has handled the intent.
        await(() -> small.length() > 0);
    }

    @Test
    public void storeUserIsLinkedToPhoneNumber() throws Exception {
        final AtomicReference<Boolean> linked = new AtomicReference<>();
        PicoUser.currentUser().linkStoreUserWithPhoneNumber("+15550100", new PicoUser.LinkStoreUserWithPhoneNumberListener() {
            public void onLinkStoreUserSuccess(PicoUser user) { linked.set(true); }
            public void onLinkStoreUserFail(PicoUser user) { linked.set(false); }
        });
        await(() -> linked.get() != null);
        assertTrue(linked.get());
    }

    @Test
    public void coinPacksAreListedAndBuyingOneStaysUnpaid() throws Exception {
        CandyStore store = CandyStore.getInstance();
        // The coin packs are read from the inventory only after the payment service reports that
        // it is ready.
        assertTrue(store.paymentServiceReady());
        ProductDetails coins = store.getStoreInventoryProducts().get("coins.pack.100");
        assertEquals("coins.pack.100", coins.getTitle());
        assertTrue(store.getStoreInventoryProducts().containsKey("coins.pack.500"));
        int balance = PicoUser.currentUser().getStoreUser().getWallet().getBalance();

        final AtomicInteger error = new AtomicInteger();
        // The null first argument goes in with the product. The listener is checked right after
        // the call, without await, so the failure must be reported during the call itself.
        store.purchaseCurrency(null, coins, new CandyStore.PurchaseCurrencyListener() {
            public void onPurchaseCurrencySuccess(ProductDetails product, String id, Object data, Date date, String signature) { error.set(1); }
            public void onPurchaseCurrencyFail(ProductDetails product, int errorCode) { error.set(errorCode); }
        });

        assertEquals(IPaymentHelper.UNKNOWN_ERROR, error.get());
        // A failed coin purchase must not credit the wallet.
        assertEquals(balance, (int) PicoUser.currentUser().getStoreUser().getWallet().getBalance());
    }

    /**
     * Maps an image URL to the path where the SDK keeps that image on disk; the test waits for
     * that file to become non-empty.
     */
    private static File localFile(String imageURL) {
        return new File(PicoImageURL.getImageURL(imageURL).getPathInSDKDirectory());
    }
}
