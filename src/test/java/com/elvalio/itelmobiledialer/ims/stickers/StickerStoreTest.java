/*
 * Runs the sticker store screens, with StoreTestBase supplying the store environment. The first
 * test lists a category's packs and buys one with coins. The second opens a pack priced above the
 * wallet, goes through LowZCoinsDialog into the coin shop and fails to buy coins. Each test reads
 * the current user's wallet balance before and after, so a change in coins can be checked.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.dialogues.LowZCoinsDialog;
import com.lorlato.android.PicoManager;
import com.lorlato.android.StoreTestBase;
import com.lorlato.android.user.PicoUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat's sticker store screens against the store stand-in: the packs of a category, a pack
 * bought with coins, and the coin shop for a pack dearer than the wallet (Play answers unpaid).
 */
public class StickerStoreTest extends StoreTestBase {

	private static int balance() {
		// Reads the wallet of the current PicoUser, so a user must be signed in before this is
		// called.
		return PicoUser.currentUser().getStoreUser().getWallet().getBalance();
	}

	private static StickerGroupDetailsActivity openPack(Intent started) throws Exception {
		StickerGroupDetailsActivity pack = Robolectric.buildActivity(StickerGroupDetailsActivity.class, started).setup().get();
		// contentGroup stays null until the pack's contents have loaded, and the buttons are read
		// only after that.
		await(() -> pack.contentGroup != null);
		return pack;
	}

	@Test
	public void categoryListsPacksAndAPackIsBoughtWithCoins() throws Exception {
		StickerPurchaseActivity store = Robolectric.buildActivity(StickerPurchaseActivity.class).setup().get();
		ListView newest = null;
		for (Fragment page : store.getSupportFragmentManager().getFragments()) {
			// The page for category 0 is picked; if none matches, newest stays null and the wait
			// below throws.
			if (page instanceof StickerCategoryFragment && page.getArguments().getInt("category") == 0) {
				newest = (ListView) page.getView();
			}
		}
		final ListView list = newest;
		// Five packs are expected in this category.
		await(() -> list.getAdapter().getCount() == 5);
		// Each item is a string of the pack name, two spaces and the price.
		assertEquals("Cats  30", list.getAdapter().getItem(0));
		assertEquals("Birds  20", list.getAdapter().getItem(2));

		// Position 2 is "Birds  20", which opens pack 105.
		list.performItemClick(null, 2, 2);
		Intent started = shadowOf(store).getNextStartedActivity();
		assertEquals("105", started.getStringExtra("groupID"));
		StickerGroupDetailsActivity pack = openPack(started);
		assertEquals(2, ((GridView) pack.findViewById(R.id.sticker_contents_holder)).getAdapter().getCount());
		int coins = balance();

		pack.purchaseButton.performClick();
		await(() -> pack.installedMarker.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pack.purchaseButton.getVisibility());
		// The balance drops by exactly 20, the price shown in the list.
		assertEquals(coins - 20, balance());
	}

	@Test
	public void packDearerThanTheWalletLeadsToTheCoinShopWhichStaysUnpaid() throws Exception {
		// Waits for the store inventory to load before the pack opens.
		await(() -> PicoManager.getInstance().candyStore().getStoreInventoryProducts() != null);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StickerGroupDetailsActivity.class);
		open.putExtra("groupID", "103");
		open.putExtra("groupName", "Pizza party");
		// A price of 80 is meant to be above the wallet, so the buy click leads to LowZCoinsDialog
		// instead of a purchase.
		open.putExtra("groupPrice", 80);
		StickerGroupDetailsActivity pack = openPack(open);
		int coins = balance();

		pack.purchaseButton.performClick();
		Intent low = shadowOf(pack).getNextStartedActivity();
		assertEquals(LowZCoinsDialog.class.getName(), low.getComponent().getClassName());
		LowZCoinsDialog dialog = Robolectric.buildActivity(LowZCoinsDialog.class, low).setup().get();
		// The dialog's positive button opens the coin shop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent shopIntent = shadowOf(dialog).getNextStartedActivity();
		StoreCurrencyPurchaseActivity shop = Robolectric.buildActivity(StoreCurrencyPurchaseActivity.class, shopIntent).setup().get();
		assertEquals(String.valueOf(coins), shop.currentCurrencyView.getText().toString());

		RecyclerView packs = (RecyclerView) shop.findViewById(R.id.purchase_options_group);
		// A measure with no constraints and a fixed 480 by 800 layout make the RecyclerView create
		// its rows; without them getChildAt returns null.
		packs.measure(0, 0);
		packs.layout(0, 0, 480, 800);
		assertEquals(2, packs.getAdapter().getItemCount());
		assertEquals("100", ((TextView) packs.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("500", ((TextView) packs.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		// Buying the 100-coin pack fails, so a "Purchase failed" toast is shown and the balance
		// does not change.
		packs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		assertEquals(coins, balance());
	}
}
