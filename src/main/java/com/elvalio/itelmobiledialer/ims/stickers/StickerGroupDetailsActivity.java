/*
 * Shows one sticker group's details, taken from the launching intent's extras, and fills a grid
 * with the group's stickers once a shared ContentGroupLoader reports the loaded group. onCreate
 * registers this activity as the loader's listener and requests the group by id. It then sets up
 * the purchase button from the user's purchased-group map and the price extra.
 * onContentGroupLoaded later hides the loader view, sizes the grid columns to the screen width and
 * refills the adapter. onDestroy unhooks the listener, and purchases go through the store with
 * purchaseListener.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlato.android.PicoManager;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;
import com.elvalio.itelmobiledialer.dialogues.LowZCoinsDialog;
import com.draronia.zipt.R;

import java.util.List;

public class StickerGroupDetailsActivity extends AppCompatActivity implements ContentGroupLoadedListener {

    /**
     * Stays null until onContentGroupLoaded runs; it is written twice there with the same value.
     */
    PCContentGroup contentGroup;
    /**
     * Read once in onCreate; it stays 0 when the group is already purchased or there is no store
     * user.
     */
    int walletBalance = 0;

    private GridView contentsGrid;
    private StickerContentsAdapter contentAdapter;

    private LinearLayout loaderHolder;
    private String groupId;
    /**
     * Never reset, so loadGroup makes at most one extra request for the life of this activity.
     */
    private boolean groupRequested = false;

    Button purchaseButton;
    private TextView contentCountView;
    private TextView nameView;
    private TextView descriptionView;
    ImageView installedMarker;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * One listener instance per activity, passed to every purchase made from this screen.
     */
    CandyStore.PurchaseContentGroupWithStoreCurrencyListener purchaseListener = new GroupPurchaseListener(this);

    // Buys the given group with the user's store currency.
    void purchaseContentGroup(PCContentGroup group) {
        PicoManager.getInstance().candyStore().purchaseContentGroupWithStoreCurrency(group, purchaseListener);
    }

    static void log(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a "groupID" extra the activity finishes before any view, listener or loader
        // request is set up.
        groupId = getIntent().getStringExtra("groupID");

        if (groupId == null) {
            finish();
        } else {
            ContentGroupLoader loader = ContentGroupLoader.getInstance();
            if (!(this instanceof ContentGroupLoadedListener)) {
                throw new ClassCastException(toString() + " must implement ContentGroupLoadedListener");
            }
            // The loader holds a single listener field, so this replaces whatever listener was
            // registered before.
            loader.listener = (ContentGroupLoadedListener) this;
            // The request goes out before setContentView, so the views, the adapter and
            // loaderHolder are only assigned after it is sent.
            ContentGroupLoader.getInstance().loadContentGroup(groupId);

            notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.notifiaction_icon);
            // A max and progress of 0 with indeterminate set gives a spinning bar rather than a
            // percentage.
            notificationBuilder.setProgress(0, 0, true);

            setContentView(R.layout.fragment_sticker_group_details);
            contentsGrid = (GridView) findViewById(R.id.sticker_contents_holder);
            purchaseButton = (Button) findViewById(R.id.sticker_group_purchase_button);
            contentCountView = (TextView) findViewById(R.id.sticker_contents_number);
            nameView = (TextView) findViewById(R.id.sticker_group_name);
            installedMarker = (ImageView) findViewById(R.id.sticker_group_installed_marker);
            descriptionView = (TextView) findViewById(R.id.sticker_group_description);
            nameView.setText(getIntent().getStringExtra("groupName"));

            // An already purchased group gets the installed marker and no visible button, so no
            // click listener is attached on that path.
            if(PicoManager.getInstance().candyBox().getCandyBoxService().fetchPurchasedContentGroupsForCurrentUser().containsKey(getIntent().getStringExtra("groupID"))) {
                installedMarker.setVisibility(View.VISIBLE);
                purchaseButton.setVisibility(View.GONE);
            } else {
                installedMarker.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                // A missing "groupPrice" and a price of 0 both read as 0 and show FREE; a price of
                // 50 shows "50" with the coin icon on the right.
                if(getIntent().getIntExtra("groupPrice", 0) == 0) {
                    purchaseButton.setText("FREE");
                    purchaseButton.setTextColor(getResources().getColor(R.color.white));
                    purchaseButton.setBackgroundResource(R.drawable.primary_button_selector_with_corners);
                    purchaseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    purchaseButton.setText(""+getIntent().getIntExtra("groupPrice", 0));
                    purchaseButton.setTextColor(getResources().getColor(R.color.gray));
                    purchaseButton.setBackgroundResource(R.drawable.primary_button_selector_with_corners_yellow);
                    purchaseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_zipt_coin_small, 0);
                }

                PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();
                // With no store user the balance stays 0.
                if (storeUser != null) {
                    walletBalance = storeUser.getWallet().getBalance();
                }

                purchaseButton.setOnClickListener(new GroupPurchaseClickListener(this));
            }

            // A missing "groupItemCount" extra shows "0".
            contentCountView.setText(""+getIntent().getIntExtra("groupItemCount", 0));

            // Without a description extra the view keeps whatever text the layout gives it.
            if(getIntent().getStringExtra("groupDescription") != null) {
                descriptionView.setText(getIntent().getStringExtra("groupDescription"));
            }

            contentAdapter = new StickerContentsAdapter(this);
            contentsGrid.setAdapter(contentAdapter);
            loaderHolder = (LinearLayout) findViewById(R.id.sticker_loader_holder);
        }

    }


    @Override
    public final void onContentGroupLoaded(PCContentGroup contentGroup) {

        // update UI
        loaderHolder.setVisibility(View.GONE);

        this.contentGroup = contentGroup;

        Display display = getWindowManager().getDefaultDisplay();
        int columns;
        int width;

        // Display.getSize exists from API 13, and older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // Columns are the screen width divided by 80dp in pixels, truncated; e.g. 1080 px at
        // density 3.0 gives 1080 / 240 = 4.5, so 4 columns.
        columns = (int)(width/(80*getResources().getDisplayMetrics().density));

        contentsGrid.setNumColumns(columns);


        List<PCContent> contents = contentGroup.getContents();
        // Clearing first makes a repeated callback replace the grid's items rather than append to
        // them; null contents leave the grid empty.
        contentAdapter.items.clear();
        if (contents != null) {
            contentAdapter.items.addAll(contents);
        }
        contentAdapter.notifyDataSetChanged();
        this.contentGroup = contentGroup;
        // Enables the purchase button only after the loaded group has been stored.
        purchaseButton.setEnabled(true);

    }

    // Requests the group once more; on a second call only hides the loader.
    @Override
    public final void loadGroup(String groupId) {
        if (!groupRequested) {
            ContentGroupLoader.getInstance().loadContentGroup(groupId);
            groupRequested = true;
        } else {
            loaderHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentGroupLoader loader = ContentGroupLoader.getInstance();
        // The identity check keeps a newer activity that has since taken over the loader from
        // being unhooked.
        if (loader.listener == this) {
            loader.listener = null;
        }
    }

    void showLowCoinsDialog() {
        try {
            // Any failure to open the low-coins dialog is printed and otherwise ignored.
            startActivity(new Intent(this, LowZCoinsDialog.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
