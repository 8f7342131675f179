/*
 * Fills contact rows from a Users list. setData replaces the list, taking null as empty, and
 * redraws. Each bind writes the name, initials, circle colour and photo into a reused holder, then
 * sets a click listener bound to that row's user. The activity inflates the rows, the fragment
 * manager backs the profile dialog, and the context supplies the default colour.
 */
package com.draronia.zipt.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of the phone-book contacts already on Zipt (sign-up's last page). A tap opens
 * the contact's profile.
 */
public class PhoneBookZiptContactsAdapter extends RecyclerView.Adapter<PhoneBookZiptContactsAdapter.ViewHolder> {

    private Context context;
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    private List<Users> data = new ArrayList<>();

    public PhoneBookZiptContactsAdapter(Context context, FragmentActivity activity, FragmentManager fragmentManager) {
        this.context = context;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void setData(List<Users> users) {
        data = users != null ? users : new ArrayList<Users>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_zipt_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Users user = data.get(position);

        holder.tvName.setText(user.getName());
        holder.tvInitials.setText(Tools.getInitials(user.getName()));

        // Each row recolours its own copy of the circle.
        GradientDrawable bgShape = (GradientDrawable) holder.rlLetterLayout.getBackground().mutate();
        // Without a colour hex the app colour is used. Otherwise Color.parseColor takes forms such
        // as #RRGGBB, and text it cannot parse throws IllegalArgumentException out of this bind.
        if (TextUtils.isEmpty(user.getColorHex()))
            bgShape.setColor(ContextCompat.getColor(context, R.color.zipt));
        else
            bgShape.setColor(Color.parseColor(user.getColorHex()));
        // Visibility is reset to VISIBLE on every bind because a reused holder may have had its
        // letters hidden for an earlier photo.
        holder.rlLetterLayout.setVisibility(View.VISIBLE);

        holder.ivContact.setImageDrawable(null);
        // The web URL comes first. Failing that, when a raw photo path is set, the value of
        // getUserPhotoFilePath is used; otherwise there is no photo and the initials stay shown.
        // The drawable was cleared just above, so a reused row never shows the last user's photo.
        String photo = !TextUtils.isEmpty(user.getWebPhotoUrl()) ? user.getWebPhotoUrl()
                : (!TextUtils.isEmpty(user.getUserPhotoRawPath()) ? user.getUserPhotoFilePath() : null);
        if (photo != null) {
            holder.rlLetterLayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(photo, holder.ivContact);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the user and fragment manager to UserProfileDialog in ONLINE mode; the
                // returned instance is not kept here.
                UserProfileDialog.getInstance(UserProfileDialog.ProfileMode.ONLINE, user, fragmentManager);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivContact;
        RelativeLayout rlLetterLayout;
        TextView tvInitials;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivContact = (ImageView) itemView.findViewById(R.id.img_contact);
            rlLetterLayout = (RelativeLayout) itemView.findViewById(R.id.letter_layout);
            tvInitials = (TextView) itemView.findViewById(R.id.txt_contact_initials);
            tvName = (TextView) itemView.findViewById(R.id.txt_contact_name);
        }
    }
}
