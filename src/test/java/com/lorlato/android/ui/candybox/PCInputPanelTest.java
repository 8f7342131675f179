/*
 * Exercises the candy-box input panel inside a bare FragmentActivity, starting from
 * StoreTestBase's fresh store user. The panel is created before each test but attached only by
 * showPanel, so a test can register listeners or buy stickers first. Helpers fetch and buy
 * stickers through the SDK, find a grid row by the sticker its view holder shows, and tell whether
 * the grid currently shows the Recent tab's adapter. The tests cover the preset tabs and the store
 * button, picking and favouriting a bought sticker, the drawn colour of the tab indicator, the
 * Recent tab under a German locale, and an offline image load that reports failure.
 */
package com.lorlato.android.ui.candybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.WrapperListAdapter;

import com.lorlato.android.StoreTestBase;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.ui.R;
import com.lorlato.android.ui.candystore.PCStoreFrontActivity;
import com.lorlato.android.utils.ImageSize;

import org.junit.Before;
import org.junit.Test;
import org.lucasr.smoothie.AsyncGridView;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class PCInputPanelTest extends StoreTestBase {
    private FragmentActivity host;
    /**
     * Created fresh for each test; only showPanel attaches it.
     */
    private PCInputPanel panel;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel = PCInputPanel.newInstance();
    }

    private void showPanel() {
        // commitNow adds the panel synchronously, so its view exists as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    }

    private static PCContent fetchSticker(String contentId) throws Exception {
        final AtomicReference<PCContent> sticker = new AtomicReference<PCContent>();
        new PCContentHelper().fetchContent(contentId, new PCContentHelper.FetchContentListener() {
            public void onSuccess(PCContent content) { sticker.set(content); }
            public void onFail(String contentId) { }
        });
        await(() -> sticker.get() != null);
        return sticker.get();
    }

    /**
     * Returns once the purchase listener has answered either way; the outcome itself is not
     * checked here.
     */
    private static void buySticker(String contentId) throws Exception {
        final AtomicReference<String> bought = new AtomicReference<String>();
        CandyStore.getInstance().purchaseContentWithStoreCurrency(fetchSticker(contentId), new CandyStore.PurchaseContentWithStoreCurrencyListener() {
            public void onSuccess(PCContent content, String message) { bought.set(message); }
            public void onFail(PCContent content, String message) { bought.set("failed: " + message); }
        });
        await(() -> bought.get() != null);
    }

    /** The grid row that shows the sticker, or null. */
    private static View rowOf(ViewGroup grid, String contentId) {
        // Only the grid's current child views are searched, so a sticker without a laid-out row
        // gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row's tag is the adapter's ViewHolder, and a row whose sticker is not bound yet
            // is skipped.
            PicoSticker shown = ((CandyBoxAdapter.ViewHolder) grid.getChildAt(i).getTag()).picoSticker;
            if (shown != null && contentId.equals(shown.getContent().getContent_id())) return grid.getChildAt(i);
        }
        return null;
    }

    /** The list the grid shows, if it is the Recent tab's. */
    private static CandyBoxAdapter recentTab(AsyncGridView grid) {
        // The grid's adapter is a wrapper, so the CandyBoxAdapter is unwrapped before its loader
        // is read.
        CandyBoxAdapter shown = (CandyBoxAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // The tabs share one grid, and the loader's scope tells which tab the adapter serves. Any
        // scope but Recent gives null, so await keeps waiting.
        return shown.getCursorLoader().getScope() == CandyBoxAdapter.CandyBoxLoaderType.CURSOR_TYPE_RECENT ? shown : null;
    }

    @Test
    public void thePanelShowsItsPresetTabsAndItsStoreButtonOpensTheStoreFront() {
        showPanel();
        // All, favourites and recent; no pack is bought yet.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.getView().findViewById(R.id.candyboxNavigationTabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        panel.getView().findViewById(R.id.candyStoreButton).performClick();
        // Robolectric records the started intent instead of launching the store front.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PCStoreFrontActivity.class.getName(), started.getComponent().getClassName());
        // The launch is pending until the store front is created.
        Robolectric.buildActivity(PCStoreFrontActivity.class, started).create();
    }

    @Test
    public void aBoughtStickerIsPickedFromThePanelAndCanBeMadeAFavourite() throws Exception {
        final AtomicReference<PCContent> sticker = new AtomicReference<PCContent>();
        new PCContentHelper().fetchContent("cathappy", new PCContentHelper.FetchContentListener() {
            public void onSuccess(PCContent content) { sticker.set(content); }
            public void onFail(String contentId) { }
        });
        await(() -> sticker.get() != null);
        final AtomicReference<String> bought = new AtomicReference<String>();
        CandyStore.getInstance().purchaseContentWithStoreCurrency(sticker.get(), new CandyStore.PurchaseContentWithStoreCurrencyListener() {
            public void onSuccess(PCContent content, String message) { bought.set(message); }
            public void onFail(PCContent content, String message) { bought.set("failed: " + message); }
        });
        await(() -> bought.get() != null);

        final AtomicReference<CandyBoxContent> picked = new AtomicReference<CandyBoxContent>();
        panel.setStickerSelectedListener(new PCInputPanel.OnStickerSelectedListener() {
            public void onSelection(CandyBoxContent contentToPublish) { picked.set(contentToPublish); }
        });
        showPanel();
        final ViewGroup grid = (ViewGroup) panel.getView().findViewById(R.id.AGrid);
        // The new user owns only this sticker, so the grid settles on exactly one row once its
        // loader has run.
        await(() -> grid.getChildCount() == 1);

        View row = grid.getChildAt(0);
        // A plain click hands the sticker to the selection listener synchronously, so no await is
        // needed.
        row.performClick();
        assertEquals("cathappy", picked.get().getContentId());

        // A long click opens the sticker's action tooltip, and exactly one tooltip must be shown.
        row.performLongClick();
        ViewGroup toolTips = (ViewGroup) panel.getView().findViewById(R.id.pc_input_panel_tooltip);
        assertEquals(1, toolTips.getChildCount());
        toolTips.findViewById(R.id.picostickerActionFavorite).performClick();
        // The favourites list is read back through the service, so the action must have saved the
        // sticker, not only marked the row.
        assertEquals("cathappy", CandyBoxService.getInstance().fetchFavouritedContentForCurrentUser().get(0).getContentId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSelectedTabIsMarkedByAnOpaqueIndicator() throws Exception {
        showPanel();
        final ViewGroup strip = (ViewGroup) panel.getView().findViewById(R.id.candyboxNavigationTabs);
        // Before layout the strip has zero width, and a bitmap of that size could not be created.
        await(() -> strip.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode this draw produces real pixels that can be read back.
        strip.draw(new Canvas(drawn));
        // The indicator runs along the bottom edge of the selected, first tab.
        View allTab = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        // The bottom row of pixels is sampled at the middle of the first tab. The colours are
        // compared as hex strings so that a mismatch reads clearly, and the FF alpha means a
        // translucent indicator fails.
        assertEquals(Integer.toHexString(0xFF333333),
                Integer.toHexString(drawn.getPixel((allTab.getLeft() + allTab.getRight()) / 2, strip.getHeight() - 1)));
    }

    @Test
    public void withADecimalCommaLocaleAStickerPickedFromThePanelIsListedUnderRecent() throws Exception {
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma; the former default is restored in finally so later
        // tests in the same JVM keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            buySticker("dogwave");
            showPanel();
            final AsyncGridView grid = (AsyncGridView) panel.getView().findViewById(R.id.AGrid);
            await(() -> rowOf(grid, "dogwave") != null);
            // Picking the sticker records it as used, which is what the Recent tab lists.
            rowOf(grid, "dogwave").performClick();

            ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.getView().findViewById(R.id.candyboxNavigationTabs)).getChildAt(0);
            // The third tab is Recent.
            tabs.getChildAt(2).performClick();
            // Recent lists what was used, newest first.
            await(() -> recentTab(grid) != null && recentTab(grid).getCount() > 0);
            assertEquals("dogwave", recentTab(grid).getItem(0).getContentId());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aStickerShownWhileOfflineTellsItsListenerThatItFailed() throws Exception {
        // A host shows a sticker in a sticker view of its own.
        PicoSticker view = new PicoSticker(host);
        // fetchSticker needs the store's answer, so it runs before the network is switched off.
        view.setContent(fetchSticker("catsleepy"));
        view.setDesiredWidth(75);
        view.setDesiredHeight(75);
        host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no active network, the sticker's image request cannot go out.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        final AtomicReference<String> told = new AtomicReference<String>();
        view.loadImageFromServer(ImageSize.SMALL, new PicoSticker.LoadImageListener() {
            public void onImageLoadSuccess(PicoSticker sticker, ImageSize imageSize) { told.set("loaded"); }
            public void onImageLoadFail(PicoSticker sticker, ImageSize imageSize) { told.set("failed"); }
        });
        // Checked without await, so the failure must be reported during the loadImageFromServer
        // call itself.
        assertEquals("failed", told.get());
    }
}
