/*
 * Builds a purchase screen for either one sticker or one pack, parsed from JSON in the starting
 * intent; the field for the mode not chosen stays null, and later code tells the modes apart by
 * sticker != null. purchase picks one of three paths: a sticker bought with store currency, a pack
 * bought by in-app billing when its purchase option is in_app_billing, or a pack bought with store
 * currency. Each path ends in onPurchaseDone, which hides the progress bar, shows the message and
 * sets the button. Related items are loaded by tag with the item itself excluded.
 */
package com.lorlato.android.ui.candystore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlato.android.PicoManager;
import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;
import com.lorlato.android.utils.PCRelatedContentsLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows one sticker or pack with its price, buys it and lists related stickers or packs. A
 * purchase is reported to the screen that started this one with PURCHASE_ACTIVITY_RESULT.
 */
public class PCStickerPurchaseActivity extends ActionBarActivity {

    /**
     * Stored under CONTENT_MODE_KEY; only STICKER selects the single sticker, and any other value,
     * or no value, makes the JSON be read as a pack.
     */
    public enum ContentModes {
        STICKER,
        STICKER_PACK
    }

    public static final String CONTENT_MODE_KEY = "stickerPurchaseContentModeKey";
    /**
     * Holds the content's JSON text, which onCreate parses into a PCContent or a PCContentGroup
     * according to the mode.
     */
    public static final String CONTENT_KEY = "stickerPurchaseContent";

    PCContent sticker;
    PCContentGroup stickerPack;
    /**
     * A copy of the content's tags, used for the related search and the more button; it is null
     * only if onCreate finished early.
     */
    private ArrayList<String> tags;
    /**
     * Set only in pack mode, once related packs arrive; relatedListener looks tapped packs up in
     * it.
     */
    private List<PCContentGroup> relatedStickerPacks;
    PCAccountBalanceView accountBalanceView;
    Button purchaseButton;
    private View progressBar;
    private PCStickerHorizontalScrollView relatedScrollView;
    private final PCRelatedContentsLoader relatedContentsLoader = new PCRelatedContentsLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String json = getIntent().getStringExtra(CONTENT_KEY);
            // The == test holds because a deserialised enum constant is the same object as the
            // constant; a missing extra gives null and so selects pack mode.
            if (getIntent().getSerializableExtra(CONTENT_MODE_KEY) == ContentModes.STICKER) {
                sticker = (PCContent) PCModelObjectParser.objectFromJsonString(json, PCContent.class);
            } else {
                stickerPack = (PCContentGroup) PCModelObjectParser.objectFromJsonString(json, PCContentGroup.class);
            }
        } catch (IOException e) {
            // Without its content there is nothing to show or buy.
            e.printStackTrace();
            // Finishing before setContentView leaves every view field null, which is why onStart
            // checks accountBalanceView.
            finish();
            return;
        }
        setContentView(R.layout.activity_pc_sticker_purchase);

        View placeholder = findViewById(R.id.account_balance_placeholder);
        // The placeholder from the layout is swapped for a balance view inside its parent, so the
        // placeholder must have a ViewGroup as its parent.
        accountBalanceView = PCAccountBalanceView.replaceWithInstance(this, placeholder, (ViewGroup) placeholder.getParent());
        accountBalanceView.setListener(new PCAccountBalanceView.BalanceViewListener() {
            @Override
            public void onTapped(PCAccountBalanceView view) {
                CandyStoreLauncher.getInstance().launchCurrencyView(PCStickerPurchaseActivity.this);
            }
        });
        purchaseButton = (Button) findViewById(R.id.pc_purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase();
            }
        });
        progressBar = findViewById(R.id.pc_purchase_progress);
        relatedScrollView = (PCStickerHorizontalScrollView) findViewById(R.id.pc_purchase_related_scrollview);
        relatedScrollView.setListener(relatedListener);
        findViewById(R.id.pc_purchase_related_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button opens a full search with the same tags, for stickers or for
                // packs according to the mode.
                if (sticker != null) {
                    CandyStoreLauncher.getInstance().launchSearchResultViewForRelatedStickers(PCStickerPurchaseActivity.this, tags);
                } else {
                    CandyStoreLauncher.getInstance().launchSearchResultViewForRelatedStickerPacks(PCStickerPurchaseActivity.this, tags);
                }
            }
        });

        PicoSticker stickerView = (PicoSticker) findViewById(R.id.pc_purchase_sticker);
        PCStickerTableLayout packTable = (PCStickerTableLayout) findViewById(R.id.pc_purchase_pack_table);
        TextView priceView = (TextView) findViewById(R.id.pc_purchase_price);
        int price;
        Collection<String> contentTags;
        if (sticker != null) {
            setTitle(sticker.getName());
            // A sticker shows its large image alone; for a pack the single sticker view is hidden
            // and the table shows the pack's contents.
            packTable.setVisibility(View.GONE);
            stickerView.setContent(sticker);
            stickerView.loadImageFromServer(ImageSize.LARGE);
            price = sticker.getPrice();
            contentTags = sticker.getTags();
        } else {
            setTitle(stickerPack.getName());
            stickerView.setVisibility(View.GONE);
            packTable.loadStickers(stickerPack.getContents());
            price = stickerPack.getPrice();
            contentTags = stickerPack.tags();
        }
        // A null tag collection becomes an empty list, so the loader and the search screen always
        // get a list.
        tags = contentTags != null ? new ArrayList<String>(contentTags) : new ArrayList<String>();
        // A price of 0 or below shows the free text. A pack bought by in-app billing shows its
        // billing price in dollars, with Locale.US keeping the decimal point, so 1.5 gives $1.50.
        // Anything else shows the whole store-currency price, for example 120.
        if (price <= 0) {
            priceView.setText(R.string.pc_sticker_free);
        } else if (stickerPack != null && "in_app_billing".equals(stickerPack.getPurchase_option())) {
            priceView.setText(String.format(Locale.US, "$%.2f", stickerPack.getIABPrice()));
        } else {
            priceView.setText(String.valueOf(price));
        }
        updatePurchaseButton();
        loadRelatedContents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (accountBalanceView != null) {
            // Reloaded on every start, so a balance changed in the currency screen, opened from
            // the balance view, shows on return.
            accountBalanceView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the related loading started in onCreate before the activity goes away.
        relatedContentsLoader.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The in-app billing flow started here answers through the candy store.
        if (!PicoManager.getInstance().candyStore().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // A purchase on a related sticker's screen is passed on to the screen below.
            if (resultCode == CandyStoreLauncher.PURCHASE_ACTIVITY_RESULT) {
                // When the result came from onPurchaseDone on the upper screen, its data carries
                // SOURCE_ACTIVITY_NEED_REFRESH_KEY, so a search screen further down refreshes too.
                setResult(resultCode, data);
            }
        }
    }

    private void loadRelatedContents() {
        List<String> excludedIds;
        if (sticker != null) {
            // The item's own id is excluded so that it does not appear among its own related
            // items.
            excludedIds = Collections.singletonList(sticker.getContent_id());
            relatedContentsLoader.loadRelatedStickersByTags(tags, excludedIds, new PCRelatedContentsLoader.LoaderListener() {
                @Override
                public void onComplete(List<String> tags, List<PCContent> contents) {
                    relatedScrollView.loadStickers(contents);
                }
            });
        } else {
            excludedIds = Collections.singletonList(stickerPack.getContent_group_id());
            relatedContentsLoader.loadRelatedStickerPacksByTags(tags, excludedIds, new PCRelatedContentsLoader.PacksLoaderListener() {
                @Override
                public void onComplete(List<String> tags, List<PCContentGroup> contentGroups) {
                    relatedStickerPacks = contentGroups;
                    relatedScrollView.loadStickerPacks(contentGroups);
                }
            });
        }
    }

    /**
     * Gathers the ids of everything the current user has bought, treating a null list as none. A
     * sticker counts as bought when its id is among them; a pack answers through
     * PCContentGroup.isPurchased with the same ids.
     */
    final boolean isPurchased() {
        List<String> purchasedIds = new ArrayList<String>();
        List<CandyBoxContent> purchased = CandyBox.getInstance().getCandyBoxService().fetchPurchasedContentForCurrentUser();
        if (purchased != null) {
            for (CandyBoxContent content : purchased) {
                purchasedIds.add(content.getContentId());
            }
        }
        return sticker != null ? purchasedIds.contains(sticker.getContent_id()) : stickerPack.isPurchased(purchasedIds);
    }

    private void updatePurchaseButton() {
        boolean purchased = isPurchased();
        purchaseButton.setEnabled(!purchased);
        purchaseButton.setText(purchased ? R.string.pc_purchased : R.string.pc_purchase);
    }

    final void purchase() {
        CandyStore candyStore = PicoManager.getInstance().candyStore();
        // Disabled at once so that a second tap cannot start another purchase while this one runs;
        // onPurchaseDone sets the button again.
        purchaseButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (sticker != null) {
            candyStore.purchaseContentWithStoreCurrency(sticker, new CandyStore.PurchaseContentWithStoreCurrencyListener() {
                @Override
                public void onSuccess(PCContent content, String message) {
                    onPurchaseDone(true, message);
                }

                @Override
                public void onFail(PCContent content, String message) {
                    onPurchaseDone(false, message);
                }
            });
        } else if ("in_app_billing".equals(stickerPack.getPurchase_option())) {
            // The billing flow gives no answer at all while the payment service is not set up.
            if (!candyStore.paymentServiceReady()) {
                // Ends at once with the unavailable message, and onPurchaseDone then re-enables
                // the button through updatePurchaseButton.
                onPurchaseDone(false, getString(R.string.pc_purchase_unavailable));
                return;
            }
            candyStore.purchaseContentGroupWithInAppBilling(this, stickerPack, new CandyStore.PurchaseContentGroupWithInAppBillingListener() {
                @Override
                public void onSuccess(PCContentGroup group, String message) {
                    onPurchaseDone(true, message);
                }

                @Override
                public void onFail(PCContentGroup failedContentGroup, String reason) {
                    onPurchaseDone(false, reason);
                }
            });
        } else {
            candyStore.purchaseContentGroupWithStoreCurrency(stickerPack, new CandyStore.PurchaseContentGroupWithStoreCurrencyListener() {
                @Override
                public void onSuccess(PCContentGroup group, String message) {
                    onPurchaseDone(true, message);
                }

                @Override
                public void onFail(PCContentGroup group, String message) {
                    onPurchaseDone(false, message);
                }
            });
        }
    }

    final void onPurchaseDone(boolean success, String message) {
        progressBar.setVisibility(View.GONE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        if (success) {
            // On success the button stays disabled from purchase and only its text changes; the
            // purchased list is not read again.
            purchaseButton.setText(R.string.pc_purchased);
            accountBalanceView.reload();
            // A result is set only when the launcher started this screen with
            // START_PURCHASE_ACTIVITY_REQUEST; a missing code reads as 0.
            if (getIntent().getIntExtra(CandyStoreLauncher.START_ACTIVITY_CODE_KEY, 0) == CandyStoreLauncher.START_PURCHASE_ACTIVITY_REQUEST) {
                setResult(CandyStoreLauncher.PURCHASE_ACTIVITY_RESULT,
                        new Intent().putExtra(CandyStoreLauncher.SOURCE_ACTIVITY_NEED_REFRESH_KEY, true));
            }
        } else {
            // On failure the button is rebuilt from the purchased list, so it is enabled again
            // unless the item turns out to be bought.
            updatePurchaseButton();
        }
    }

    PCStickerHorizontalScrollView.StickerHorizontalScrollViewListener relatedListener = new PCStickerHorizontalScrollView.StickerHorizontalScrollViewListener() {
        @Override
        public void onStickerTapped(PCStickerHorizontalScrollView view, PCStickerThumbnail tappedImage, String id, String name) {
            // In sticker mode the thumbnail's own content is opened. In pack mode the tapped id is
            // matched against the loaded packs; the first match is opened, and no match does
            // nothing.
            if (sticker != null) {
                CandyStoreLauncher.getInstance().launchStickerPurchaseView(PCStickerPurchaseActivity.this, tappedImage.getSticker().getContent());
                return;
            }
            for (PCContentGroup group : relatedStickerPacks) {
                if (group.getContent_group_id().equals(id)) {
                    CandyStoreLauncher.getInstance().launchStickerPackPurchaseView(PCStickerPurchaseActivity.this, group);
                    break;
                }
            }
        }

        @Override
        public void onStickerLoaded(PCStickerHorizontalScrollView view, PCStickerThumbnail loadedImage, boolean loadSuccess) {
        }
    };
}
