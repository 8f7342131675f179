/*
 * Offers the same currency packs in a full-screen popup instead of an activity. The constructors
 * inflate the layout and wire the close, background and content views. show() displays the popup,
 * then reloadContents() reads store info and the wallet balance and rebuilds the rows. Rows report
 * to a listener that keeps one selection. Tapping empty content cancels that selection, and
 * tapping the background or close button dismisses the popup. A confirmation starts a candy-store
 * purchase, which needs the context to be an Activity.
 */
package com.lorlato.android.ui.candystore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlato.android.PicoManager;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCCurrency;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.ui.R;
import com.lorlato.android.user.PicoUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Map;

public class PCBuyCurrencyWindow extends PopupWindow
{
    /**
     * Used for inflation, resources and toasts, and cast to Activity for purchases. When it is
     * null, initialize wires no views.
     */
    Context context;
    private View bgView;
    private TextView titleView;
    private Button closeButton;
    private ScrollView contentsScrollView;
    private ViewGroup contentsContainer;
    private TextView balanceView;

    private ViewGroup rootView;

    private LinearLayout currenciesContainer;
    private PCCurrency[] currencies;
    private PCStore storeInfo;

    /**
     * Static, so every window shares one formatter. setBalance creates it on first use.
     */
    private static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
    private static DecimalFormat decimalFormat = null;

    public PCBuyCurrencyWindow(Context context)
    {
        this(context,null);
    }

    public PCBuyCurrencyWindow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PCBuyCurrencyWindow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        initialize(context);
    }

    private void initialize(final Context context)
    {
        if (context != null)
        {
            this.context = context;
            // Match-parent in both directions, so the popup covers the whole window it is shown
            // over.
            setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            setAnimationStyle(android.R.style.Animation_Dialog);

            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(R.layout.layout_pc_buy_currency_window,null,false);

            setContentView(rootView);

            // Cache references to commonly used views in this window.
            contentsContainer = (ViewGroup) rootView.findViewById(R.id.pc_currency_window_contents);
            // Taps on the content area clear the current selection instead of closing the popup.
            contentsContainer.setOnClickListener(contentsContainerClickListener);
            contentsScrollView = (ScrollView)rootView.findViewById(R.id.pc_currencies_scrollview);
            bgView = rootView.findViewById(R.id.pc_buy_currency_bg);
            // The background shares the close listener, so a tap outside the content dismisses the
            // popup.
            bgView.setOnClickListener(closeButtonListener);

            titleView = (TextView) rootView.findViewById(R.id.textview_pc_buy_currency_title);
            closeButton = (Button) rootView.findViewById(R.id.button_pc_buy_currency_close);
            closeButton.setOnClickListener(closeButtonListener);
            balanceView = (TextView) rootView.findViewById(R.id.textview_pc_buy_currency_balance);
            currenciesContainer = (LinearLayout)rootView.findViewById(R.id.pc_currencies_container);
            currenciesContainer.setOnClickListener(contentsContainerClickListener);
        }
    }

    View.OnClickListener closeButtonListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void show(final View parentView)
    {
        // Placed at the top-left with no gravity; together with the match-parent layout this
        // covers the parent's window.
        showAtLocation(parentView,
                       Gravity.NO_GRAVITY,
                       0,0);
        // Contents load on every show, so the list and balance match the current store and wallet.
        reloadContents();
    }

    public void reloadContents()
    {
        storeInfo  = PicoManager.getInstance().candyStore().getStoreInfo();
        
        if (storeInfo != null) {
            // The title resource is a format string filled with the store currency's name.
            setTitle(String.format(context.getResources().getString(R.string.pc_buy_coins),
                              storeInfo.getCurrency().getName()));

            // The balance is set only when a current user with a store user exists. Otherwise the
            // old text remains.
            if (PicoUser.currentUser() != null && PicoUser.currentUser().getStoreUser() != null) {
                setBalance(PicoUser.currentUser().getStoreUser().getWallet().getBalance());
            }
            // When storeInfo is null, the previous title, balance and rows are all left unchanged.
            currencies = storeInfo.availableProducts();
            reloadCurrencies();
        }
    }

    public void reloadCurrencies()
    {
        // Existing rows are removed before the list is rebuilt. Currencies without a matching
        // inventory product are logged and skipped.
        if (context != null && currencies != null && currencies.length > 0) {
            currenciesContainer.removeAllViews();
            Map<String,ProductDetails> inventory = PicoManager.getInstance().candyStore().getStoreInventoryProducts();

            if (inventory != null) {
                PCBuyCurrencyDisplay currencyView;
                PCCurrency currencyInfo;
                ProductDetails productInfo;

                for (int i = 0; i < currencies.length; i++) {
                    currencyInfo = currencies[i];
                    if (currencyInfo != null) {
                        productInfo = inventory.get(currencyInfo.getVendor_id());
                        if (productInfo != null) {
                            // The inventory product's price string is passed, so the button shows
                            // that price instead of the fallback format.
                            currencyView = PCBuyCurrencyDisplay.newInstance(context, currenciesContainer, currencyInfo, productInfo.getPrice());
                            currencyView.setListener(currencyDisplayListener);
                            currenciesContainer.addView(currencyView);
                        }
                        else {
                            Log.e("LorlaToAndroidSDK","productDetails is null! Vendor ID: "+currencyInfo.getVendor_id());
                        }
                    }
                }
            }
            else {
                Log.e("LorlaToAndroidSDK","[PCBuyCurrencyWindow.reloadCurrencies] Inventory is null!");
            }
        }
    }

    public void setTitle(String title)
    {
        if (title != null)
        {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    /**
     * Groups digits in threes, so a balance of 1234567 shows as "1,234,567".
     */
    public void setBalance(int balance)
    {
        if (decimalFormat == null)
        {
            // Only the grouping separator is set, because the pattern has no fraction digits.
            decimalSymbols.setGroupingSeparator(',');
            decimalFormat = new DecimalFormat("#,###,###",decimalSymbols);
        }
        if (balanceView != null) {
            balanceView.setText(decimalFormat.format(balance));
        }
    }

    /**
     * Shares the single-selection rule with the activity: selecting a new row cancels the old one,
     * and a confirmation clears the tracked row after starting the purchase.
     */
    PCBuyCurrencyDisplay.CurrencyDisplayListener currencyDisplayListener = new PCBuyCurrencyDisplay.CurrencyDisplayListener()
    {
        @Override
        public void onPurchaseDeselected(PCBuyCurrencyDisplay view, PCCurrency info)
        {
            if (selectedCurrencyDisplay == view) {
                selectedCurrencyDisplay = null;
            }
        }

        @Override
        public void onPurchaseSelected(PCBuyCurrencyDisplay view, PCCurrency info)
        {
            if (selectedCurrencyDisplay != null) {
                if (view != selectedCurrencyDisplay) {
                    selectedCurrencyDisplay.cancelSelection();
                    selectedCurrencyDisplay = view;
                }
            } else {
                selectedCurrencyDisplay = view;
            }
        }

        @Override
        public void onPurchaseConfirmed(PCBuyCurrencyDisplay view, PCCurrency info)
        {
            purchaseCurrency(info);
            selectedCurrencyDisplay = null;
        }
    };

    PCBuyCurrencyDisplay selectedCurrencyDisplay;

    /**
     * Shared by the contents container and the currencies container, and runs only for taps that
     * reach them directly.
     */
    View.OnClickListener contentsContainerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Log.d("LorlaToAndroidSDK",String.valueOf(v));
            if (selectedCurrencyDisplay != null) {
                selectedCurrencyDisplay.cancelSelection();
                selectedCurrencyDisplay = null;
            }
        }
    };

    final void purchaseCurrency(PCCurrency info)
    {
        // The Activity cast below requires the window to have been built with an Activity context;
        // any other context fails the cast.
        if (context != null && info!= null) {
            CandyStore candyStore = PicoManager.getInstance().candyStore();
            ProductDetails productInfo = candyStore.getStoreInventoryProducts().get(info.getVendor_id());
            final int quantity = info.getQuantity();
            final String currencyName = storeInfo.getCurrency().getName();
            // Captured as a final before the async callback, together with quantity and
            // currencyName.
            final Resources resources = context.getResources();
            if (productInfo != null) {
                candyStore.purchaseCurrency((Activity)context, productInfo, new CandyStore.PurchaseCurrencyListener()
                {
                    @Override
                    public void onPurchaseCurrencySuccess(ProductDetails productInfo, String userTrxId, Object data, Date date, String signature)
                    {
                        // The success path only shows a toast. The balance text stays as it is
                        // until reloadContents runs again.
                        String message = String.format(resources.getString(R.string.pc_currency_purchased),quantity,currencyName);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPurchaseCurrencyFail(ProductDetails productInfo, int responseCode)
                    {
                        String message = String.format(resources.getString(R.string.pc_currency_purchase_error), currencyName);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
