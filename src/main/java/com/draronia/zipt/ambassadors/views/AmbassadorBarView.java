/*
 * Builds a horizontal strip of ambassador avatars, each labelled with a first name, and keeps a
 * slider view under the highlighted entry. In following mode the strip is framed by an "all" entry
 * first and an "add" entry last, and the slider is visible. Avatar taps go to the registered click
 * listener and then restyle the strip, but only while no specific ambassador is loading. The "add"
 * entry opens the discover screen with the activity given to setActivity. setData rebuilds
 * everything, so the listener, activity and mode should be set before it runs or before the user
 * can tap.
 */
package com.draronia.zipt.ambassadors.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.DiscoverActivity;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import java.util.ArrayList;

public class AmbassadorBarView extends RelativeLayout {
    private ArrayList<Ambassador> ambassadorsList = new ArrayList<>();
    private LinearLayout llItems;
    private BaseActivity activity;
    private OnAmbassadorClickListener onAmbassadorClick;
    private View rlSLider;
    /**
     * While true, taps on the "all" entry and on ambassador avatars are ignored entirely, so
     * neither the listener nor the highlight changes; the "add" entry is not gated by it.
     */
    private boolean isSpecificAmbassadorLoading = false;
    /**
     * Decides whether the "all" and "add" entries are built, whether the slider moves and whether
     * the clicked label is highlighted; setData reads it on each rebuild.
     */
    private boolean showOnlyFollowing = true;

    public void setSpecificAmbassadorLoading(boolean specificAmbassadorLoading) {
        isSpecificAmbassadorLoading = specificAmbassadorLoading;
    }

    /**
     * The slider is shown only in following mode. Call this after construction, because init is
     * what finds rlSLider.
     */
    public void setShowOnlyFollowing(boolean showOnlyFollowing) {
        this.showOnlyFollowing = showOnlyFollowing;
        rlSLider.setVisibility(showOnlyFollowing ? View.VISIBLE : View.GONE);
    }

    public AmbassadorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_following_ambassadors, this);
        llItems = findViewById(R.id.ll_items);
        rlSLider = findViewById(R.id.rl_slider);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Ambassador> ambassadors, Ambassador currentllySelected) {
        // Every call starts from an empty strip, so old click handlers and highlights are dropped
        // and the list reference is replaced, not merged.
        llItems.removeAllViews();
        ambassadorsList = ambassadors;
        if (showOnlyFollowing) {
            View ambassadorAllView = inflate(getContext(), R.layout.item_following_ambassador_avatar, null);
            RoundedImageView ivAvatarAll = ambassadorAllView.findViewById(R.id.avatar_ambassador);
            TextView txtAll = ambassadorAllView.findViewById(R.id.txt_ambassador_name);
            ivAvatarAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_ambp_all_ambassadors));
            ivAvatarAll.setBorderColor(getResources().getColor(R.color.tw__transparent));
            txtAll.setText(getResources().getString(R.string.all));
            txtAll.setTextColor(getResources().getColor(R.color.zipt));
            ambassadorAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSpecificAmbassadorLoading) {
                        // Passing null tells the listener that "all" was chosen rather than a
                        // single ambassador.
                        onAmbassadorClick.onClick(null);
                        selectAmbassador(v);
                    }
                }
            });
            llItems.addView(ambassadorAllView);
        }

        View selectedAmbassadorView = null;

        for (Ambassador ambassador : ambassadorsList) {
            View ambassadorView = inflate(getContext(), R.layout.item_following_ambassador_avatar, null);
            ImageView ivAvatar = ambassadorView.findViewById(R.id.avatar_ambassador);
            TextView txtName = ambassadorView.findViewById(R.id.txt_ambassador_name);
            // Only the first space-separated word is shown, e.g. "Ana Maria" becomes "Ana"; a name
            // with no spaces is shown whole.
            txtName.setText(ambassador.getName().split(" ")[0]);
            ImageLoader.getInstance().displayImage(ambassador.image_url, ivAvatar);

            ambassadorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSpecificAmbassadorLoading) {
                        onAmbassadorClick.onClick(ambassador);
                        selectAmbassador(v);
                    }
                }
            });
            llItems.addView(ambassadorView);

            // Matching is by id, not by object identity; if several entries share the id, the last
            // one wins because the loop keeps overwriting.
            if (currentllySelected != null && currentllySelected.getId().equals(ambassador.getId())) {
                selectedAmbassadorView = ambassadorView;
            }
        }

        // The selection is restored without animating the slider; if the requested ambassador is
        // absent from the list, this falls to the following-mode reset instead.
        if (currentllySelected != null && selectedAmbassadorView != null) {
            selectAmbassador(selectedAmbassadorView, false);
        } else if (showOnlyFollowing) {
            // With nothing selected the slider animates back to x = 0, the position of the first
            // child, which in following mode is the "all" entry; 1.5 * 200 evaluates to 300, the
            // same value used for tap transitions.
            CustomAnimationUtils.translateX(rlSLider, rlSLider.getX(), 0, (int) (1.5 * 200), null);
        }

        // Appended after the loop so the "add" entry always sits after every ambassador.
        if (showOnlyFollowing) {
            View ambassadorAddView = inflate(getContext(), R.layout.item_following_ambassador_avatar, null);
            RoundedImageView ivAvatarAdd = ambassadorAddView.findViewById(R.id.avatar_ambassador);
            TextView txtAdd = ambassadorAddView.findViewById(R.id.txt_ambassador_name);
            ivAvatarAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_add));
            ivAvatarAdd.setBorderColor(getResources().getColor(R.color.tw__transparent));
            txtAdd.setText(getResources().getString(R.string.add));
            txtAdd.setTextColor(getResources().getColor(R.color.blackBackground));
            ambassadorAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoverActivity.StartActivity(activity);
                }
            });
            llItems.addView(ambassadorAddView);
        }
    }

    /**
     * Returns the same list object passed to setData.
     */
    public ArrayList<Ambassador> getData() {
        return ambassadorsList;
    }

    public interface OnAmbassadorClickListener {
        void onClick(Ambassador ambassador);
    }

    public void setClickListener(OnAmbassadorClickListener clickListener) {
        this.onAmbassadorClick = clickListener;
    }

    private void selectAmbassador(View clickedView) {
        selectAmbassador(clickedView, true);
    }

    /**
     * First resets every label in the strip, including "all" and "add", to the default color;
     * outside following mode nothing is re-highlighted, so all labels end up plain.
     */
    private void selectAmbassador(View clickedView, boolean isTransition) {
        int childCount = llItems.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = llItems.getChildAt(i);
            TextView txt = childView.findViewById(R.id.txt_ambassador_name);
            txt.setTextColor(getResources().getColor(R.color.light_black));
        }
        if (showOnlyFollowing) {
            if (isTransition) {
                // getX is the clicked child's left edge within llItems, and the slider animates
                // from its current x to that value.
                float newposition = clickedView.getX();
                CustomAnimationUtils.translateX(rlSLider, rlSLider.getX(), newposition, (int) (1.5 * 200), null);
            }
            TextView txt = clickedView.findViewById(R.id.txt_ambassador_name);
            txt.setTextColor(getResources().getColor(R.color.zipt));
        }
    }
}
