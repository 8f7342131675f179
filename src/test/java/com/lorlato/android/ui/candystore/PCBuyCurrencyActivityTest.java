/*
 * Checks the coin shop screen. A blank host asks the launcher for the currency view, and the
 * intent the launcher records is used to build the shop screen. The test then reads the pack rows
 * and taps the first pack's buy button. It expects two packs, of 100 and 500, an error toast that
 * names coins, and an unchanged wallet balance.
 */
package com.lorlato.android.ui.candystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlato.android.StoreTestBase;
import com.lorlato.android.ui.R;
import com.lorlato.android.user.PicoUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PCBuyCurrencyActivityTest extends StoreTestBase {

    @Test
    public void coinShopListsThePacksAndATappedPackEndsUnpaid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CandyStoreLauncher.getInstance().launchCurrencyView(host);
        // Robolectric records the intent instead of starting the activity, so the shop is built
        // from that intent and receives the launcher's extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        PCBuyCurrencyActivity shop = Robolectric.buildActivity(PCBuyCurrencyActivity.class, started).setup().get();

        LinearLayout rows = (LinearLayout) shop.findViewById(R.id.currencies_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("100", ((TextView) rows.getChildAt(0).findViewById(R.id.textview_currency_qty)).getText().toString());
        assertEquals("500", ((TextView) rows.getChildAt(1).findViewById(R.id.textview_currency_qty)).getText().toString());
        // Read before any tap, so the last check compares against the balance the shop opened
        // with.
        int balance = PicoUser.currentUser().getStoreUser().getWallet().getBalance();

        Button buy = (Button) rows.getChildAt(0).findViewById(R.id.button_pc_purchase);
        // The second tap checks that pressing again still ends in the error toast and leaves the
        // balance as it was.
        buy.performClick();
        buy.performClick();

        // getString fills the format argument with coins, so the toast must name the currency.
        assertEquals(shop.getString(R.string.pc_currency_purchase_error, "coins"), ShadowToast.getTextOfLatestToast());
        assertEquals(balance, (int) PicoUser.currentUser().getStoreUser().getWallet().getBalance());
    }
}
