/*
 * Lists the store's currency packs in an activity and lets the user buy one. onCreate puts a
 * balance view in place of a placeholder, then reads store info from the shared candy store and
 * adds one display row per currency. Every row reports to one listener, which keeps at most one
 * row selected. A confirmed row starts a purchase through the candy store, and the billing result
 * comes back through onActivityResult. On success the activity shows a toast and reloads the
 * balance.
 */
package com.lorlato.android.ui.candystore;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorlato.android.PicoManager;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCCurrency;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.ui.R;

import java.util.Date;
import java.util.Map;

/**
 * Activity class for the Buy Currency screen.
 */
public class PCBuyCurrencyActivity extends ActionBarActivity
{
    /**
     * Created in onCreate, so fetchStoreInfo and the purchase callbacks depend on onCreate having
     * run first.
     */
    PCAccountBalanceView accountBalanceView;

    private PCCurrency[] currencies;
    private PCStore storeInfo;

    private LinearLayout currenciesContainer;

    /**
     * One listener is shared by every row and tracks the single selected row in
     * selectedCurrencyDisplay. For example, if row A is selected and then B is tapped,
     * A.cancelSelection() runs and B becomes the selection.
     */
    PCBuyCurrencyDisplay.CurrencyDisplayListener currencyDisplayListener = new PCBuyCurrencyDisplay.CurrencyDisplayListener()
    {
        @Override
        public void onPurchaseDeselected(PCBuyCurrencyDisplay view, PCCurrency info)
        {
            // The field is cleared only when the row being deselected is the tracked one, so a
            // late deselect from another row cannot drop the current selection.
            if (selectedCurrencyDisplay == view) {
                selectedCurrencyDisplay = null;
            }
        }

        @Override
        public void onPurchaseSelected(PCBuyCurrencyDisplay view, PCCurrency info)
        {
            if (selectedCurrencyDisplay != null) {
                // Re-selecting the row that is already tracked leaves the field unchanged and
                // calls no cancelSelection.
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
            // The confirming row has already reset itself in dispatchPurchaseConfirmed, so nothing
            // is left selected.
            selectedCurrencyDisplay = null;
        }
    };

    PCBuyCurrencyDisplay selectedCurrencyDisplay;

    public PCBuyCurrencyActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pc_buy_currency);

        LinearLayout accountBalancePlaceholder = (LinearLayout)findViewById(R.id.account_balance_placeholder);
        // The placeholder's parent is passed so the new balance view can take the placeholder's
        // place in that layout.
        accountBalanceView = PCAccountBalanceView.replaceWithInstance(this,
                                                                      accountBalancePlaceholder,
                                                                      (ViewGroup)accountBalancePlaceholder.getParent());
        accountBalanceView.showPlusIcon(false);
        accountBalanceView.setEnableTapEvents(false);

        currenciesContainer = (LinearLayout)findViewById(R.id.currencies_container);
        // Must run after accountBalanceView and currenciesContainer are assigned, because
        // fetchStoreInfo and reloadCurrencies use both.
        fetchStoreInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("LorlaToAndroidSDK","[PCBuyCurrencyActivity.onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.d("LorlaToAndroidSDK", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The candy store gets the billing result first. A true return means it consumed the
        // result, and only otherwise does the superclass see it. This step lets a purchase started
        // by purchaseCurrency finish.
        if (!PicoManager.getInstance().candyStore().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("LorlaToAndroidSDK", "onActivityResult handled by CandyStore.");
        }
    }

    private void fetchStoreInfo()
    {
        // If the store has no info yet, the title, rows and balance are left as the layout defines
        // them.
        storeInfo = PicoManager.getInstance().candyStore().getStoreInfo();
        if (storeInfo != null) {
            setTitle(storeInfo.getName());
            currencies = storeInfo.availableProducts();
            reloadCurrencies();
            accountBalanceView.reload();
        }
    }

    private void reloadCurrencies()
    {
        // Rows are appended to the container without clearing it first. An empty or null currency
        // array adds nothing.
        if (currencies != null && currencies.length > 0) {
            Map<String,ProductDetails> inventory = PicoManager.getInstance().candyStore().getStoreInventoryProducts();

            PCBuyCurrencyDisplay currencyView;
            PCCurrency currencyInfo;
            ProductDetails productInfo;

            for(int i=0;i<currencies.length;i++) {
                currencyInfo = currencies[i];
                if (currencyInfo != null) {
                    // The row is matched to its billing product by vendor id, and that product's
                    // price string is passed so the button shows it instead of the formatted
                    // fallback.
                    productInfo = inventory.get(currencyInfo.getVendor_id());
                    currencyView = PCBuyCurrencyDisplay.newInstance(this,currenciesContainer,currencyInfo, productInfo.getPrice());
                    currencyView.setListener(currencyDisplayListener);
                    currenciesContainer.addView(currencyView);
                }
            }
        }
    }

    /**
     * Looks up the billing product for the currency by vendor id and hands it to the candy store,
     * which calls back with success or failure.
     */
    final void purchaseCurrency(PCCurrency info)
    {
        if (info != null) {
            CandyStore candyStore = PicoManager.getInstance().candyStore();
            ProductDetails productInfo = candyStore.getStoreInventoryProducts().get(info.getVendor_id());
            // Captured as finals so the anonymous callback can still use them after this method
            // returns.
            final int quantity = info.getQuantity();
            final String currencyName = storeInfo.getCurrency().getName();
            // If no inventory product matches the vendor id, the confirmation does nothing and
            // shows no message.
            if (productInfo != null) {
                candyStore.purchaseCurrency(this, productInfo, new CandyStore.PurchaseCurrencyListener()
                {
                    @Override
                    public void onPurchaseCurrencySuccess(ProductDetails productInfo, String userTrxId, Object data, Date date, String signature)
                    {
                        // The format string takes the quantity first and then the currency name.
                        String message = String.format(getResources().getString(R.string.pc_currency_purchased),quantity,currencyName);
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        // Reloaded so the header shows the balance after the purchase.
                        accountBalanceView.reload();
                    }

                    @Override
                    public void onPurchaseCurrencyFail(ProductDetails productInfo, int responseCode)
                    {
                        String message = String.format(getResources().getString(R.string.pc_currency_purchase_error),currencyName);
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
