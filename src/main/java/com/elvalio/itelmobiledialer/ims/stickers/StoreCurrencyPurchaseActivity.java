/*
 * Lists the store's purchasable currency products and starts a purchase for a chosen one.
 * loadProducts wraps each inventory entry in a ProductItem, with a number parsed from the end of
 * its SKU. It sorts the items with PriceComparator and replaces the adapter's list with them.
 * onActivityResult offers each result to CandyStore first, and only results it does not handle
 * reach the superclass.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.lorlato.android.PicoManager;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;
import com.draronia.zipt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StoreCurrencyPurchaseActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private StoreProductAdapter productAdapter;

    private PriceComparator priceComparator = new PriceComparator();
    private LinearLayoutManager layoutManager;

    TextView currentCurrencyView;


    /**
     * Rebuilt from scratch on each loadProducts call.
     */
    private List<ProductItem> products;

    /**
     * One listener instance per activity, shared by every currency purchase started here.
     */
    CandyStore.PurchaseCurrencyListener purchaseListener = new CurrencyPurchaseListener(this);

    // Starts the store purchase of the given currency product.
    void purchaseCurrency(ProductDetails details) {
        // This activity is passed to the store, and its onActivityResult hands results back to
        // candyStore.
        PicoManager.getInstance().candyStore().purchaseCurrency(this, details, purchaseListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_currency_purchase);

        recyclerView = (RecyclerView) findViewById(R.id.purchase_options_group);
        currentCurrencyView = (TextView) findViewById(R.id.current_currency);

        layoutManager = new LinearLayoutManager(StoreCurrencyPurchaseActivity.this);

        recyclerView.setLayoutManager(layoutManager);

        productAdapter = new StoreProductAdapter(this);
        recyclerView.setAdapter(productAdapter);

        PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();
        // Without a store user the balance view keeps the text from the layout.
        if (storeUser != null) {
            currentCurrencyView.setText("" + storeUser.getWallet().getBalance());
        }

        loadProducts();
    }

    private void loadProducts() {
        products = new ArrayList<>();
        // A null inventory leaves the list empty; map iteration order does not matter because the
        // list is sorted afterwards.
        Map<String, ProductDetails> purchasableProducts = PicoManager.getInstance().candyStore().getStoreInventoryProducts();
        if (purchasableProducts != null) {
            for (Map.Entry<String, ProductDetails> details : purchasableProducts.entrySet()) {
                ProductItem item = new ProductItem();
                item.details = details.getValue();
                // For a SKU such as "coins.pack.3" the number is 3; a non-numeric last part gives
                // 0.
                item.skuNumber = parseSkuNumber(item.details);

                products.add(item);
            }
        }

        Collections.sort(products, priceComparator);

        // Clearing before adding makes the adapter show exactly the freshly sorted list.
        productAdapter.items.clear();
        productAdapter.items.addAll(products);
        productAdapter.notifyDataSetChanged();

        // Logs how many vendor ids the store info reports.
        Log.v("purchaseStoreCurrency","size: "+PicoManager.getInstance().candyStore().getStoreInfo().availableVendorIds().length);
    }

    private static int parseSkuNumber(ProductDetails details) {
        int index = 0;
        // split takes a regular expression, so the dot is escaped; a SKU with no dots yields the
        // whole string as its single part.
        String[] splitted = details.getSku().split("\\.");
        if (splitted.length > 0) {
            try {
                index = Integer.parseInt(splitted[splitted.length - 1]);
            } catch (NumberFormatException e) {
                // On a parse failure the stack trace is printed and the number stays 0.
                e.printStackTrace();
            }
        }
        return index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LorlaToAndroidSDK", "onActivityResult(" + requestCode
                + "," + resultCode + "," + data);

        // A true result means CandyStore consumed the result, so the superclass does not see it.
        if (!PicoManager.getInstance().candyStore().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("LorlaToAndroidSDK", "onActivityResult handled by CandyStore.");
        }
    }




}
