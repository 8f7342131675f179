/*
 * Drives the sticker purchase screen through the launcher in three cases: a sticker bought with
 * coins, the related stickers listed under it, and a pack sold through in-app billing. Each test
 * launches from a blank host created before it. nextPurchaseScreen then takes the intent the
 * launcher started for a result, checks that it targets the purchase screen and builds that screen
 * from it. Work that finishes after a click or after setup is waited for with await.
 */
package com.lorlato.android.ui.candystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlato.android.StoreTestBase;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class PCStickerPurchaseActivityTest extends StoreTestBase {
    private Activity host;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The sticker the tests sell has id cathappy, price 10 and two tags. The price appears on
     * screen as "10", and the id is the one the related list must leave out.
     */
    private static PCContent happyCat() {
        PCContent content = new PCContent();
        content.setContent_id("cathappy");
        content.setName("Happy cat");
        content.setPrice(10);
        content.setFile_type("image/png");
        content.setTags(new ArrayList<String>(Arrays.asList("cat", "happy")));
        return content;
    }

    private PCStickerPurchaseActivity nextPurchaseScreen() {
        // The launcher starts this screen for a result, so the intent comes from Robolectric's
        // record of activities started for a result.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Fails at once, on the class name, if the launcher opened some other screen.
        assertEquals(PCStickerPurchaseActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PCStickerPurchaseActivity.class, started).setup().get();
    }

    @Test
    public void aStickerBoughtWithCoinsIsMarkedPurchasedAndReportedBack() throws Exception {
        CandyStoreLauncher.getInstance().launchStickerPurchaseView(host, happyCat());
        final PCStickerPurchaseActivity screen = nextPurchaseScreen();
        assertEquals("Happy cat", screen.getTitle().toString());
        assertEquals("10", ((TextView) screen.findViewById(R.id.pc_purchase_price)).getText().toString());
        final Button buy = (Button) screen.findViewById(R.id.pc_purchase_button);
        assertEquals(screen.getString(R.string.pc_purchase), buy.getText().toString());

        buy.performClick();
        // The purchase finishes after the click returns, so the test waits for the success toast
        // before checking the button.
        await(() -> "Purchase successful".equals(ShadowToast.getTextOfLatestToast()));
        // After a success the button shows the purchased label and is disabled.
        assertEquals(screen.getString(R.string.pc_purchased), buy.getText().toString());
        assertFalse(buy.isEnabled());
        // The screen must set the launcher's purchase result code and put true under the refresh
        // key. A missing extra falls back to false and fails the check.
        assertEquals(CandyStoreLauncher.PURCHASE_ACTIVITY_RESULT, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(CandyStoreLauncher.SOURCE_ACTIVITY_NEED_REFRESH_KEY, false));
    }

    @Test
    public void relatedStickersAreListedUnderTheSticker() throws Exception {
        CandyStoreLauncher.getInstance().launchStickerPurchaseView(host, happyCat());
        PCStickerPurchaseActivity screen = nextPurchaseScreen();
        // The related list is the first child of the scroll view.
        final ViewGroup related = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.pc_purchase_related_scrollview)).getChildAt(0);
        // Related stickers arrive after setup, so the test waits until at least one thumbnail is
        // in the row.
        await(() -> related.getChildCount() > 0);
        for (int i = 0; i < related.getChildCount(); i++) {
            // None of the related thumbnails may be the sticker being sold.
            assertFalse("cathappy".equals(((PCStickerThumbnail) related.getChildAt(i)).getSticker().getContent().getContent_id()));
        }
    }

    @Test
    public void aPackSoldThroughInAppBillingEndsUnpaid() {
        // A pack priced 99 with the in_app_billing option. The screen shows this price as $0.99,
        // not as a coin count.
        PCContentGroup pack = new PCContentGroup();
        pack.setContent_group_id("104");
        pack.setName("Hello world");
        pack.setPrice(99);
        pack.setPurchase_option("in_app_billing");
        pack.setContents(new ArrayList<PCContent>(Arrays.asList(happyCat())));
        CandyStoreLauncher.getInstance().launchStickerPackPurchaseView(host, pack);

        PCStickerPurchaseActivity screen = nextPurchaseScreen();
        assertEquals("$0.99", ((TextView) screen.findViewById(R.id.pc_purchase_price)).getText().toString());
        Button buy = (Button) screen.findViewById(R.id.pc_purchase_button);
        buy.performClick();
        // No wait is needed here, because the failure toast is already shown when performClick
        // returns. The button stays enabled after the failure.
        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isEnabled());
    }
}
