/*
 * Turns a list of bundles into ViewPager pages. setZiptBundles swaps the list and notifies the
 * pager, which then asks getCount and calls instantiateItem for each position it shows;
 * destroyItem removes pages it no longer needs. instantiateItem returns the inflated page itself
 * as the key, so isViewFromObject can compare by identity. getItemPosition answers POSITION_NONE,
 * so every notify rebuilds all pages and no page keeps showing an old bundle.
 */
package com.draronia.zipt.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.database.models.ZiptBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per recent bundle of the user: name, minutes left of the bundle's minutes, and the
 * expiry date.
 */
public class BundleViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ZiptBundle> ziptBundles = new ArrayList<>();

    public BundleViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setZiptBundles(List<ZiptBundle> ziptBundles) {
        // A null list becomes empty, so getCount and get never see null.
        this.ziptBundles = ziptBundles != null ? ziptBundles : new ArrayList<ZiptBundle>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ziptBundles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZiptBundle bundle = ziptBundles.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_bundle_page, container, false);

        ((TextView) page.findViewById(R.id.tv_bundle_name)).setText(bundle.getName());

        TextView tvMinutes = (TextView) page.findViewById(R.id.tv_bundle_minutes);
        ProgressBar pbMinutes = (ProgressBar) page.findViewById(R.id.pb_bundle_minutes);
        try {
            // Both strings must parse as numbers; null or non-numeric text throws and lands in the
            // catch, which blanks the count and empties the bar.
            float balance = Float.parseFloat(bundle.getBalance());
            float minutes = Float.parseFloat(bundle.getMinutes());
            tvMinutes.setText(String.format("%s / %s%s", bundle.getBalance(), bundle.getMinutes(), context.getString(R.string.keyMinutes)));
            // This is the percent of minutes left: a balance of 30 out of 120 minutes gives
            // 30*100/120 = 25. Zero minutes gives 0 rather than dividing by zero.
            pbMinutes.setProgress(minutes > 0 ? (int) (balance * 100 / minutes) : 0);
        } catch (Exception e) {
            // A bundle without numeric minutes shows no count.
            tvMinutes.setText("");
            pbMinutes.setProgress(0);
        }

        TextView tvExpiration = (TextView) page.findViewById(R.id.tv_bundle_expiration);
        tvExpiration.setText(!TextUtils.isEmpty(bundle.getExpirationDate()) ? bundle.getExpirationDate() : "");

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
