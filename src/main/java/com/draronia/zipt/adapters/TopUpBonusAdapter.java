/*
 * Turns a top-up response into buyable rows. setData keeps the response's inner data and
 * setThirdTier keeps the tier flag; both rebuild the row list, so they may come in any order.
 * updateFromGoogle then writes Play prices into the same offer objects the rows hold, and a bind
 * shows that price when present. A tap starts the Play purchase flow, whose callback opens the
 * success screen or shows an error dialog.
 */
package com.draronia.zipt.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.zipt.ChargeSuccessfulActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.models.crm.InnerTopUp;
import com.draronia.zipt.models.crm.TopUpResponse;
import com.draronia.zipt.models.crm.data.TopUpResponseData;
import com.draronia.zipt.utils.inappbilling.GoogleBuy;
import com.draronia.zipt.utils.inappbilling.IabHelper;
import com.lorlato.android.billing.google.IabResult;
import com.lorlato.android.billing.google.Inventory;
import com.lorlato.android.billing.google.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Top-up offers of the top-up screen. Each row shows the amount, the bonus the server adds and the
 * Google Play price; a tap buys the offer's product (its topUpKey) through Google Play and, once
 * paid, opens ChargeSuccessfulActivity. Slot 6 has no Play product of its own: it is the
 * third-tier offer and is listed only for third-tier countries.
 */
public class TopUpBonusAdapter extends RecyclerView.Adapter<TopUpBonusAdapter.ViewHolder> {

    /**
     * Request code passed to launchPurchaseFlow for each purchase this adapter starts.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;

    private BaseActivity activity;
    private TopUpResponse topUps;
    private List<InnerTopUp> data = new ArrayList<>();
    private boolean thirdTier = false;

    public TopUpBonusAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setThirdTier(boolean thirdTier) {
        this.thirdTier = thirdTier;
        buildRows();
    }

    public void setData(TopUpResponseData topUpResponseData) {
        // A null response clears the offers and leaves an empty list.
        topUps = topUpResponseData != null ? topUpResponseData.data : null;
        buildRows();
    }

    /**
     * Copies the Play price and description of each offer's product into the offer.
     */
    public void updateFromGoogle(Inventory inventory) {
        // A null inventory leaves the rows as they are.
        if (inventory == null)
            return;
        for (InnerTopUp topUp : data) {
            // Offers without a key, or whose key the inventory has no details for, keep their old
            // Play values. The values are stored on the response's own objects, so buildRows keeps
            // them. A new response from setData brings objects without them until this runs again.
            if (topUp.getTopUpKey() != null && inventory.hasDetails(topUp.getTopUpKey())) {
                topUp.setGoogleValue(inventory.getSkuDetails(topUp.getTopUpKey()).getPrice());
                topUp.setGoogleDescription(inventory.getSkuDetails(topUp.getTopUpKey()).getDescription());
            }
        }
        notifyDataSetChanged();
    }

    private void buildRows() {
        // A fresh list each time means repeated rebuilds never duplicate offers. addRow skips null
        // slots, so slots 1, 3 and 5 set with the rest null give three rows.
        data = new ArrayList<>();
        if (topUps != null) {
            addRow(topUps.top_up_1);
            addRow(topUps.top_up_2);
            addRow(topUps.top_up_3);
            addRow(topUps.top_up_4);
            addRow(topUps.top_up_5);
            if (thirdTier)
                addRow(topUps.top_up_6);
        }
        notifyDataSetChanged();
    }

    private void addRow(InnerTopUp topUp) {
        if (topUp != null)
            data.add(topUp);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_top_up_bonus, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InnerTopUp topUp = data.get(position);

        holder.tvValue.setText(String.format(Locale.getDefault(), "$%.2f", topUp.getTopUpValue()));

        String bonus = "";
        // A percentage bonus wins over a fixed one. A percentage of 10 shows +10%, a percentage of
        // 0 with an amount of 5 shows +$5.00, and both zero leave the bonus hidden.
        if (topUp.initiator != null) {
            if (topUp.initiator.amountPercentage > 0)
                bonus = String.format(Locale.getDefault(), "+%d%%", topUp.initiator.amountPercentage);
            else if (topUp.initiator.amount > 0)
                bonus = String.format(Locale.getDefault(), "+$%.2f", topUp.initiator.amount);
        }
        holder.tvBonus.setText(bonus);
        holder.tvBonus.setVisibility(bonus.isEmpty() ? View.GONE : View.VISIBLE);

        // Without a Play price the top-up value is shown instead. The default locale sets the
        // decimal mark, so 4.99 may show as $4,99.
        holder.tvPrice.setText(topUp.getGoogleValue() != null ? topUp.getGoogleValue()
                : String.format(Locale.getDefault(), "$%.2f", topUp.getTopUpValue()));
        holder.tvFeatured.setVisibility(topUp.isFeatured() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(topUp);
            }
        });
    }

    private void buy(InnerTopUp topUp) {
        // The offer's topUpKey is the Play product bought, and the user's phone number goes along
        // as the final argument.
        GoogleBuy.getBuyHelper().launchPurchaseFlow(activity, topUp.getTopUpKey(), PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // Any result that is not a success, or a success without a purchase, falls
                        // through to the error dialog. The balance passed on is whatever GlobalMe
                        // holds when this callback runs.
                        if (result.isSuccess() && purchase != null) {
                            Intent intent = new Intent(activity, ChargeSuccessfulActivity.class);
                            intent.putExtra("balance", GlobalMe.getMe().getBalance());
                            activity.startActivity(intent);
                        } else {
                            ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null,
                                    activity.getString(R.string.keyError), activity.getString(R.string.something_went_wrong));
                            dialog.setButtonRightText(activity.getString(R.string.keyOK));
                            dialog.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
                        }
                    }
                }, GlobalMe.getMe().getMyPhoneNumber());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvValue;
        TextView tvBonus;
        TextView tvPrice;
        TextView tvFeatured;

        ViewHolder(View itemView) {
            super(itemView);
            tvValue = (TextView) itemView.findViewById(R.id.tv_top_up_value);
            tvBonus = (TextView) itemView.findViewById(R.id.tv_top_up_bonus);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_top_up_price);
            tvFeatured = (TextView) itemView.findViewById(R.id.tv_best_deal);
        }
    }
}
