/*
 * Keeps a list of numbers and one selected index. setData picks the starting selection, and each
 * tap moves it and redraws all rows so only one shows the check. getSelectedNumber and
 * getSelectedObject read the selection back with a range check. A tap also reports to up to two
 * optional listeners: OnNumberClick receives the number text, while OnAdapterCallClicked only
 * hears that a number was picked.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.database.models.Numbers;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of one contact in UserProfileDialog. One number is selected at a time (check
 * mark); a tap selects a number and reports it.
 */
public class ProfileNumbersAdapter extends RecyclerView.Adapter<ProfileNumbersAdapter.ViewHolder> {

    public interface OnAdapterCallClicked {
        void phoneNumberClicked();
    }

    public interface OnNumberClick {
        void onNumberClick(String phoneNumber);
    }

    private Activity activity;
    private OnNumberClick onNumberClick;
    private OnAdapterCallClicked phoneNumberClickedListener;
    private List<Numbers> data = new ArrayList<>();
    /**
     * Index into data. It may lie outside the list, as with empty data or a tap that has no
     * adapter position, and the getters then answer null.
     */
    private int selectedPosition = 0;

    public ProfileNumbersAdapter(Activity activity, OnNumberClick onNumberClick) {
        this.activity = activity;
        this.onNumberClick = onNumberClick;
    }

    public void setPhoneNumberClickedListener(OnAdapterCallClicked listener) {
        this.phoneNumberClickedListener = listener;
    }

    /**
     * The first number on Zipt is preselected; without one, the first number.
     */
    public void setData(List<Numbers> numbers) {
        data = numbers != null ? numbers : new ArrayList<Numbers>();
        // For numbers [not Zipt, Zipt, Zipt] the loop stops at index 1. With no Zipt number the
        // index stays 0, and with an empty list the getters return null.
        selectedPosition = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isZipt()) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public String getSelectedNumber() {
        Numbers selected = getSelectedObject();
        return selected != null ? selected.getNumber() : null;
    }

    public Numbers getSelectedObject() {
        if (selectedPosition >= 0 && selectedPosition < data.size())
            return data.get(selectedPosition);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_contact_number, parent, false);
        // One row is item_profile_number_height tall; the dialog sizes the list in rows.
        view.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.item_profile_number_height);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Numbers number = data.get(position);
        holder.tvNumber.setText(number.getNumber());

        if (position == selectedPosition) {
            holder.tvNumber.setTextColor(activity.getResources().getColor(R.color.zipt));
            holder.ivCheckmark.setVisibility(View.VISIBLE);
        } else {
            holder.tvNumber.setTextColor(activity.getResources().getColor(R.color.light_black));
            holder.ivCheckmark.setVisibility(View.INVISIBLE);
        }

        holder.btItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, since the bound one may be
                // out of date after items move. It is stored before the callbacks run, so a
                // listener that calls getSelectedNumber sees the new choice.
                selectedPosition = holder.getAdapterPosition();
                // A full redraw clears the check on the previously selected row, wherever it was.
                notifyDataSetChanged();
                if (onNumberClick != null)
                    onNumberClick.onNumberClick(number.getNumber());
                if (phoneNumberClickedListener != null)
                    phoneNumberClickedListener.phoneNumberClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        ImageView ivCheckmark;
        Button btItem;

        ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_phone_number);
            ivCheckmark = (ImageView) itemView.findViewById(R.id.iv_number_checkmark);
            btItem = (Button) itemView.findViewById(R.id.btn_item_button);
        }
    }
}
