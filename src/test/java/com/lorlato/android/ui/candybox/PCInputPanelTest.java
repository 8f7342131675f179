package com.lorlato.android.ui.candybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlato.android.StoreTestBase;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.ui.R;
import com.lorlato.android.ui.candystore.PCStoreFrontActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

public class PCInputPanelTest extends StoreTestBase {
    private FragmentActivity host;
    private PCInputPanel panel;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel = PCInputPanel.newInstance();
    }

    private void showPanel() {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    }

    @Test
    public void thePanelShowsItsPresetTabsAndItsStoreButtonOpensTheStoreFront() {
        showPanel();
        // All, favourites and recent; no pack is bought yet.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.getView().findViewById(R.id.candyboxNavigationTabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        panel.getView().findViewById(R.id.candyStoreButton).performClick();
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
        await(() -> grid.getChildCount() == 1);

        View row = grid.getChildAt(0);
        row.performClick();
        assertEquals("cathappy", picked.get().getContentId());

        row.performLongClick();
        ViewGroup toolTips = (ViewGroup) panel.getView().findViewById(R.id.pc_input_panel_tooltip);
        assertEquals(1, toolTips.getChildCount());
        toolTips.findViewById(R.id.picostickerActionFavorite).performClick();
        assertEquals("cathappy", CandyBoxService.getInstance().fetchFavouritedContentForCurrentUser().get(0).getContentId());
    }
}
