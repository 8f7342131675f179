/*
 * Shows sticker categories as tabs over a ViewPager and puts the user's wallet balance in the
 * action bar. The balance is a menu item that opens StoreCurrencyPurchaseActivity. The balance is
 * read when the options menu is built.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;
import com.draronia.zipt.R;

public class StickerPurchaseActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerCategoryPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_purchase);

        //Initiating views
        this.tabLayout = (TabLayout) findViewById(R.id.sticker_category_tab_layout);
        this.viewPager = (ViewPager) findViewById(R.id.sticker_category_tab);

        // Keeps two pages on each side of the current one alive, so switching to a nearby tab does
        // not rebuild its fragment.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new StickerCategoryPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Links the tabs to the pager so each tab follows a page of the adapter.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sticker_zcoin_purchase_menu, menu);
        MenuItem purchaseItem = menu.findItem(R.id.purchase_coin);

        // The balance is read only when the menu is created; with no store user the item shows an
        // empty title.
        PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();
        if (storeUser != null) {
            purchaseItem.setTitle("" + storeUser.getWallet().getBalance());
        } else {
            purchaseItem.setTitle("");
        }



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean ret;

        // Only the coin item is handled here, and every other item goes to the superclass.
        switch (id)
        {
            case R.id.purchase_coin:
                startActivity(new Intent(this, StoreCurrencyPurchaseActivity.class));
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
