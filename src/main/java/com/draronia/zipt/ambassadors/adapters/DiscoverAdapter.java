/*
 * Lists ambassadors with avatar, name, biography and a follow or following control, and opens a
 * profile when the row button is tapped. Follow and unfollow requests go through the activity's
 * spice manager. A true result flips the item's following flag, redraws the list and sets
 * isChange. refreshFallowingStatus syncs each item's flag with the id list stored on GlobalMe in
 * the background, then redraws on the UI thread. setData must run before the list is laid out,
 * because list starts null and getItemCount reads its size.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.api.AmbassadorApi;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.views.fonts.TextViewHelveticaRegular;
import com.draronia.zipt.views.fonts.TextViewHelveticaThin;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import java.util.Arrays;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    List<Ambassador> list;
    /**
     * Set to true after any follow or unfollow that returns true, and never reset in this adapter;
     * callers read it through isChange().
     */
    boolean isChange = false;
    BaseActivity activity;

    public DiscoverAdapter(BaseActivity activity){
        this.activity = activity;
    }

    public void setData(List<Ambassador> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Parses the stored ids as "[a, b]" by stripping brackets and splitting on commas with
     * optional whitespace. It then marks items found among the ids as following and all others as
     * not following, counting only real flips. Example: ids "[a]" with list [a not following, b
     * following] flips both and redraws once. A null or empty id string changes no flags.
     */
    public void refreshFallowingStatus() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                boolean isSomethingChanged = false;
                String amb = GlobalMe.getMe().getAmbassadors();
                if (!TextUtils.isEmpty(amb)) {
                    amb = amb.replace("[", "").replace("]", "");
                    List<String> items = Arrays.asList(amb.split("\\s*,\\s*"));
                    // Reads list directly, so setData must have supplied a list before this runs.
                    for (int i = 0; i < list.size(); i++) {
                        if (items.contains(list.get(i).getId())) {
                            if (!list.get(i).isFollowing()) {
                                list.get(i).setIsFollowing(true);
                                isSomethingChanged = true;
                            }
                        } else {
                            if (list.get(i).isFollowing()) {
                                list.get(i).setIsFollowing(false);
                                isSomethingChanged = true;
                            }
                        }
                    }

                    if (isSomethingChanged) {
                        // doInBackground runs off the main thread, and notifyDataSetChanged has to
                        // run on it, so the redraw is posted through the activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }

                return null;
            }
        }.execute();
    }

    public boolean isChange() {
        return isChange;
    }

    @Override
    public DiscoverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ambassador, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DiscoverAdapter.ViewHolder holder, final int position) {
        // Cleared first so a recycled row does not show another ambassador's avatar while the new
        // image loads.
        holder.ambassadorAvatar.setImageBitmap(null);
        final Ambassador ambassador = list.get(position);
        ImageLoader.getInstance().displayImage(ambassador.getImage_url(), holder.ambassadorAvatar);
        holder.ambassadorName.setText(ambassador.getName());
        holder.ambassadorDescription.setText(ambassador.getBiography());
        // Listeners are attached on every bind because holders are recycled. Each closure captures
        // the ambassador and position of this bind.
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.StartActivity(ambassador.getId(), activity);
            }
        });
        // Exactly one of the two controls is visible. INVISIBLE keeps the row's layout the same in
        // both states, and the visible control gets the listener for the opposite action.
        if (ambassador.isFollowing()) {
            holder.btnFollow.setVisibility(View.INVISIBLE);
            holder.btnFollowing.setVisibility(View.VISIBLE);
            holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unFollowAmbassador(position, ambassador.getId());
                }
            });
        } else {
            holder.btnFollowing.setVisibility(View.INVISIBLE);
            holder.btnFollow.setVisibility(View.VISIBLE);
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAmbassador(position, ambassador.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView ambassadorAvatar;
        TextViewHelveticaRegular ambassadorName;
        TextViewHelveticaThin ambassadorDescription;
        TextViewHelveticaRegular btnFollow;
        TextViewHelveticaThin btnFollowing;
        Button btnItem;

        public ViewHolder(View view) {
            super(view);
            ambassadorAvatar = (RoundedImageView) view.findViewById(R.id.avatar);
            btnItem = (Button)view.findViewById(R.id.bt_item_button);
            ambassadorName = (TextViewHelveticaRegular) view.findViewById(R.id.tvName);
            ambassadorDescription = (TextViewHelveticaThin) view.findViewById(R.id.tvText);
            btnFollow = (TextViewHelveticaRegular)view.findViewById(R.id.btnFollow);
            btnFollowing = (TextViewHelveticaThin) view.findViewById(R.id.btnFollowing);
        }
    }

    /**
     * Sends a follow request, marked by the true flag. position is the bound position at tap time
     * and is used to update that entry when the result arrives. A false result or a request
     * failure shows the error dialog. Both callbacks run the base listener's handling first.
     */
    private void followAmbassador(final int position, String ambassadorId) {
        AmbassadorApi.FollowAmbassador followUnfollowAmbassador = new AmbassadorApi.FollowAmbassador(ambassadorId, true, activity);
        activity.getSpiceManager().execute(followUnfollowAmbassador, new CustomSpiceListener<Boolean>(activity) {

            @Override
            public void onRequestSuccess(Boolean isFollowing) {
                super.onRequestSuccess(isFollowing);
                // The local broadcast goes out on every successful response, before the result is
                // checked, so receivers are told even when following did not take effect.
                Intent changeAmbassadors = new Intent("ChangeAmbassadorIntent");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(changeAmbassadors);
                if (isFollowing) {
                    list.get(position).setIsFollowing(true);
                    notifyDataSetChanged();
                    isChange = true;
                } else {
                    followError();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                followError();
            }
        });
    }

    /**
     * Same flow as followAmbassador, but with the false flag: a true result means the ambassador
     * is no longer followed, and the item is updated to match.
     */
    private void unFollowAmbassador(final int position, String ambassadorId) {
        AmbassadorApi.FollowAmbassador followAmbassador = new AmbassadorApi.FollowAmbassador(ambassadorId, false, activity);
        activity.getSpiceManager().execute(followAmbassador, new CustomSpiceListener<Boolean>(activity) {

            @Override
            public void onRequestSuccess(Boolean isUnfollowing) {
                super.onRequestSuccess(isUnfollowing);
                Intent changeAmbassadors = new Intent("ChangeAmbassadorIntent");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(changeAmbassadors);
                if (isUnfollowing) {
                    list.get(position).setIsFollowing(false);
                    notifyDataSetChanged();
                    isChange = true;
                } else {
                    followError();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                followError();
            }
        });
    }

    /**
     * Shows a one-button error dialog whose right button dismisses it.
     */
    private void followError() {
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null,
                activity.getString(R.string.e_error), activity.getString(R.string.e_error_while_follow_unfollow));
        dialog.setButtonRightText(activity.getString(R.string.dismiss));
        dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
            @Override
            public void onRightBtnClick() {
                dialog.dismiss();
            }
        });
        // Shown through the activity's support fragment manager under ErrorDialog.TAG.
        dialog.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
    }
}
