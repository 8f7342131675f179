/*
 * Shows a list of Users contacts in a RecyclerView with sticky first-letter headers, a text filter
 * and a letter index, and handles row taps in one of three modes picked by adapterType. setData
 * stores the source list, getFilter narrows it into the displayed list, and every position,
 * header, section and click reads that displayed list. onBindViewHolder resets each recycled row,
 * then sets mode-specific badges, the initials circle and the photo. In add-users mode, contacts
 * with several numbers get an expandable number list built by setMultiNumbersView. Taps report a
 * Users to the registered onContactClickListener, toggle a favourite through FlowDBHandle, open a
 * profile dialog or start an SMS invite.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.fonts.TextViewHelveticaRegular;
import com.draronia.zipt.views.fonts.TextViewHelveticaThin;
import com.draronia.zipt.views.roundedImageView.RoundImageView;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Filterable serves the search filter, and StickyRecyclerHeadersAdapter takes its header ids and
 * header views from the first letters of the displayed list.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
        implements Filterable, StickyRecyclerHeadersAdapter<ContactsAdapter.HeaderViewHolder> {

    private Context mContext;
    private Activity mActivity;
    private onContactClickListener contactClickListener;
    /**
     * Unfiltered source list set by setData; performFiltering searches this list, not the
     * displayed one.
     */
    private List<Users> mContactsListOrigin = new ArrayList<>();

    /**
     * Displayed list: getItemCount, binding, headers, sections and clicks all index into it, and
     * publishResults replaces it with the filter's result.
     */
    private List<Users> mContactsList = new ArrayList<>();

    // 0 = invite, 1 = favorite, 2 = add users
    private int adapterType = 0;

    /**
     * Used to show UserProfileDialog when an invite-mode row belongs to a Zipt user.
     */
    private FragmentManager frManager;

    /**
     * Maps an upper-case first letter to the position of the first contact in mContactsList that
     * starts with it; rebuilt by createSections.
     */
    private HashMap<String,Integer> alphaIndexer;
    private String[] sections;//sorted first letters of contact names

    /**
     * Bottom margin in pixels for the last row; 0 leaves the last row's margin as it was.
     */
    private int lastItemPadding = 0;

    /**
     * The click handlers cast mActivity, so it must be a HomeActivity for favourite taps and a
     * BaseActivity for single-number taps in add-users mode.
     */
    public ContactsAdapter(Context context, Activity clickedActivity, FragmentManager frManager) {
        mContext = context;
        mActivity = clickedActivity;
        alphaIndexer = new HashMap<>();
        this.frManager = frManager;
    }

    /**
     * A non-empty list is stored in both fields, so until a filter publishes, the displayed list
     * is the source list itself.
     */
    public void setData(List<Users> mContacts) {
        if(mContacts != null && !mContacts.isEmpty()) {
            mContactsListOrigin = mContacts;
            mContactsList = mContacts;
        } else {
            // A null or empty input swaps in new empty lists, so a filter still iterating the
            // previous list is not disturbed.
            mContactsListOrigin = new ArrayList<>();
            mContactsList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are recycled, so each view touched below is reset first; otherwise a previous
        // contact's image, mark or expanded numbers could show on this one.
        holder.imgContact.setImageDrawable(null);
        holder.txtInitials.setText("");
        holder.txtInitials.setVisibility(View.GONE);
        holder.txtContactName.setText("");

        holder.imgZipt.setVisibility(View.INVISIBLE);
        holder.imgContactMark.setVisibility(View.GONE);
        holder.rlLetterLayout.setVisibility(View.GONE);

        holder.llPhoneNumber.setVisibility(View.GONE);

        holder.imgContact.setBorderWidth(0f);

        final Users item = mContactsList.get(position);

        // Only the last row gets the extra bottom margin. For example, with setLastItemPadding
        // called and 20 items, position 19 gets 100 px and positions 0 to 18 get 0.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rlContainer.getLayoutParams();

        if(position == mContactsList.size() - 1) {
            if(lastItemPadding != 0) {
                lp.setMargins(0, 0, 0, lastItemPadding);
            }
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        holder.rlContainer.setLayoutParams(lp);

        // Favourite mode shows either the added or the not-added toggle, and the Zipt badge only
        // when getZiptType() is 1.
        if(adapterType == 1) {
            if (item.isFavored()) {
                holder.rlFavoriteAdded.setVisibility(View.VISIBLE);
                holder.rlFavoriteNotAdded.setVisibility(View.GONE);
            } else {
                holder.rlFavoriteAdded.setVisibility(View.GONE);
                holder.rlFavoriteNotAdded.setVisibility(View.VISIBLE);
            }

            if (item.getZiptType() == 1) {
                holder.imgZipt.setVisibility(View.VISIBLE);
            }
        } else if(adapterType == 0) {
            holder.rlFavoriteAdded.setVisibility(View.GONE);
            holder.rlFavoriteNotAdded.setVisibility(View.GONE);

            if (item.isZipt()) {
                holder.imgZipt.setVisibility(View.VISIBLE);
            }else {
                holder.imgZipt.setVisibility(View.INVISIBLE);
            }
        } else if(adapterType == 2) {
            if (item.isZipt()) {
                holder.imgZipt.setVisibility(View.VISIBLE);
            }else {
                holder.imgZipt.setVisibility(View.INVISIBLE);
            }
            holder.rlFavoriteAdded.setVisibility(View.GONE);
            holder.rlFavoriteNotAdded.setVisibility(View.GONE);

            // A selected contact with several numbers gets its number list rebuilt but kept
            // collapsed (fromClick false). A selected single-number contact gets the mark and the
            // highlight colour instead.
            if (item.isSelected()){
                if (item.getNumbers().size() > 1) {
                    setMultiNumbersView(holder, item, false);

                } else {
                    holder.imgContactMark.setVisibility(View.VISIBLE);
                    holder.txtContactName.setTextColor(mContext.getResources().getColor(R.color.zipt));
                    holder.llPhoneNumber.setVisibility(View.GONE);

                }
            }else {
                // Unselected rows are reset to the normal name colour, since a recycled row may
                // still carry the highlight.
                holder.imgContactMark.setVisibility(View.GONE);
                holder.txtContactName.setTextColor(mContext.getResources().getColor(R.color.light_black));
            }
        }

        // The initials circle is set for every row. A photo load then starts from the web URL or,
        // if that is empty, from the local file path.
        handleLetterLayout(holder, item);

        if (!TextUtils.isEmpty(item.getWebPhotoUrl())) {

            String uri = item.getWebPhotoUrl();

            ImageLoader.getInstance().displayImage(uri, holder.imgContact, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

        } else if(!TextUtils.isEmpty(item.getUserPhotoFilePath())){
            ImageLoader.getInstance().displayImage(item.getUserPhotoFilePath(), holder.imgContact, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // With neither photo source present, the initials are the row's only picture; this
            // repeats the call made above.
            handleLetterLayout(holder, item);
        }

        holder.txtContactName.setText(item.getName());

    }

    /**
     * Shows the contact's initials on a coloured circle. mutate() gives this row its own copy of
     * the background drawable, so changing its colour does not recolour other rows sharing the
     * same drawable state. The hex value goes to Color.parseColor, which accepts forms such as
     * "#FF0000" and throws on a string it cannot parse. An empty value falls back to the zipt
     * colour, and a stroke width of 0 draws no border.
     */
    private void handleLetterLayout(ViewHolder holder,  Users item) {

        holder.rlLetterLayout.setVisibility(View.VISIBLE);
        holder.txtInitials.setVisibility(View.VISIBLE);
        holder.txtInitials.setText(Tools.getInitials(item.getName()));

        GradientDrawable bgShape = (GradientDrawable) holder.rlLetterLayout.getBackground().mutate();

        if(TextUtils.isEmpty(item.getColorHex())) {
            bgShape.setColor(ContextCompat.getColor(mContext, R.color.zipt));
        } else {
            bgShape.setColor(Color.parseColor(item.getColorHex()));
        }
        bgShape.setStroke(0,  mContext.getResources().getColor(R.color.zipt));
        holder.rlLetterLayout.setBackgroundDrawable(bgShape);
    }

    @Override
    public long getHeaderId(int i) {
        try {
            // The header id is the upper-cased first character's code, so "Anna" and "anna" both
            // give 65 and share the "A" header. A null or empty name
            // throws, and every such row shares id 0.
            return Character.toUpperCase(mContactsList.get(i).getName().subSequence(0, 1).charAt(0));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header, viewGroup, false);
        return new HeaderViewHolder(header);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int i) {
        try {
            // The header shows the upper-cased first character of the name. A null or empty name
            // leaves the header blank.
            String s = mContactsList.get(i).getName().subSequence(0, 1).charAt(0) + "";
            s = s.toUpperCase();
            headerViewHolder.firstLetter.setText(s);
        } catch (Exception e) {
            headerViewHolder.firstLetter.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mContactsList.size();
    }


    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and reads only mContactsListOrigin.
        // publishResults then swaps the displayed list on the main thread and rebinds every row.
        // Each call returns a new Filter instance.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<Users> results = new ArrayList<>();
                // An empty constraint matches every named contact, because every string contains
                // the empty string; contacts with a null name are always dropped.
                if (constraint != null) {
                    for (Users c : mContactsListOrigin) {
                        // Name and constraint are both lowercased, so "an" and "An" both match "Anna".
                        if (c.getName() != null && c.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            results.add(c);
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced. The source list stays whole, so a shorter
                // query can widen the result again.
                mContactsList = (ArrayList<Users>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Rebuilds the contact's number rows from scratch; removeAllViews stops repeated binds from
     * stacking duplicate rows. fromClick true expands the list after a tap on the row, and false
     * keeps it collapsed during rebinding. If any number is already selected, the contact is
     * marked selected and its name highlighted.
     */
    private void setMultiNumbersView(final ViewHolder holder, final Users user, boolean fromClick) {
        holder.llPhoneNumber.removeAllViews();
        boolean isUserSelected = false;
        for (final Numbers number : user.getNumbers()) {
            // Inflated with a null parent, so the root's layout attributes are not resolved
            // against llPhoneNumber.
            final View layContactNumber = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_number, null, false);

            final TextView tvNumber = (TextView) layContactNumber.findViewById(R.id.tv_phone_number);
            tvNumber.setText(number.getNumber());

            final ImageView ivCheckmark = (ImageView) layContactNumber.findViewById(R.id.iv_number_checkmark);
            if (number.isSelected()){
                isUserSelected = true;
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.zipt));
                ivCheckmark.setVisibility(View.VISIBLE);
            } else {
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.light_black));
                ivCheckmark.setVisibility(View.INVISIBLE);
            }

            final Button btItem = (Button) layContactNumber.findViewById(R.id.btn_item_button);
            btItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number's state is read before it is flipped. Tapping an unselected
                    // number shows its checkmark and collapses the list, while tapping a selected
                    // one hides the checkmark. The contact stays marked selected either way.
                    if(number.isSelected()) {
                        ivCheckmark.setVisibility(View.INVISIBLE);
                    } else {
                        ivCheckmark.setVisibility(View.VISIBLE);
                        holder.llPhoneNumber.setVisibility(View.GONE);
                    }

                    user.setSelected(true);
                    number.setSelected(number.isSelected() ? false : true);

                    // pass on a copy of the user holding only the clicked number
                    Users newUser = new Users(user);
                    // The copy's number list has exactly one entry, so the listener learns which
                    // number was tapped while the original user keeps all its numbers.
                    List<Numbers> newNumberList = new ArrayList<>();
                    newNumberList.add(number);
                    newUser.setNumbers(newNumberList);

                    if(contactClickListener != null) {
                        contactClickListener.onContactClick(newUser);
                    }
                }
            });

            holder.llPhoneNumber.addView(layContactNumber);
        }

        if (fromClick){
            holder.llPhoneNumber.setVisibility(View.VISIBLE);
        }else {
            holder.llPhoneNumber.setVisibility(View.GONE);
        }

        if (isUserSelected){
            user.setSelected(true);
            holder.imgContactMark.setVisibility(View.VISIBLE);
            holder.txtContactName.setTextColor(mContext.getResources().getColor(R.color.zipt));
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView imgContact;
        TextViewHelveticaThin txtInitials;
        TextViewHelveticaRegular txtContactName;
        ImageView imgZipt;
        RelativeLayout rlFavoriteAdded;
        RelativeLayout rlFavoriteNotAdded;
        ImageView imgContactMark;
        RelativeLayout rlLetterLayout;
        RelativeLayout rlContainer;
        Button btnWholeItem;
        LinearLayout llPhoneNumber;

        public ViewHolder(View itemView) {
            super(itemView);

            imgContact = (RoundImageView) itemView.findViewById(R.id.img_contact);
            txtInitials = (TextViewHelveticaThin) itemView.findViewById(R.id.txt_contact_initials);
            txtContactName = (TextViewHelveticaRegular) itemView.findViewById(R.id.txt_contact_name);
            imgZipt = (ImageView) itemView.findViewById(R.id.img_contact_zipt);
            rlFavoriteAdded = (RelativeLayout) itemView.findViewById(R.id.rl_favorite_added);
            rlFavoriteNotAdded = (RelativeLayout) itemView.findViewById(R.id.rl_favorite_not_added);
            imgContactMark = (ImageView) itemView.findViewById(R.id.img_contact_mark);
            rlLetterLayout = (RelativeLayout) itemView.findViewById(R.id.letter_layout);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            rlFavoriteNotAdded.setOnClickListener(this);
            rlFavoriteAdded.setOnClickListener(this);

            btnWholeItem = (Button) itemView.findViewById(R.id.btn_item_button);
            btnWholeItem.setOnClickListener(this);
            llPhoneNumber = (LinearLayout) itemView.findViewById(R.id.ll_phone_numbers);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition() is -1 while the row has no position, for example during removal,
            // and it can lie past the list after a filter shrinks it, so such taps are ignored.
            if (getLayoutPosition() < 0 || getLayoutPosition() >= mContactsList.size()){
                return;
            }
            final Users user = mContactsList.get(getLayoutPosition());
            switch (v.getId()) {
                case R.id.btn_item_button:
                    if(adapterType == 2) {
                        //ADD USERS SCREEN

                        if (user.getNumbers().size() > 1){
                            //IF CONTACT HAS MORE THAN 1 NUMBER
                            if (llPhoneNumber.getVisibility() == View.VISIBLE){
                                // A second tap on an expanded contact collapses it; otherwise the
                                // number rows are rebuilt and shown.
                                llPhoneNumber.setVisibility(View.GONE);
                            }else {
                                setMultiNumbersView(this, user, true);
                            }
                        } else {
                            //IF CONTACT HAS ONE PHONE NUMBER

                            String mobilePhone = Tools.getFirstMobile(user, (BaseActivity) mActivity);
                            // Only a contact for which Tools.getFirstMobile finds a number can be
                            // picked. The listener runs before the selection flips, so it sees the
                            // previous isSelected value, and notifyDataSetChanged then redraws the
                            // mark.
                            if (!TextUtils.isEmpty(mobilePhone)){

                                if (contactClickListener != null) {
                                    contactClickListener.onContactClick(user);
                                }
                                user.setSelected(!user.isSelected());
                                notifyDataSetChanged();
                            }
                        }

                    } else if(adapterType == 1) {
                        //FAVORITE CONTACTS - TOGGLE FAVORITE USER

                        if (user.isFavored()) {
                            // The toggles switch at once, and the stored favourite state changes
                            // through FlowDBHandle using the HomeActivity's offline manager.
                            rlFavoriteAdded.setVisibility(View.GONE);
                            rlFavoriteNotAdded.setVisibility(View.VISIBLE);

                            FlowDBHandle.getInstance().setFavoredUser(user, false, null, ((HomeActivity) mActivity).getSpiceOfflineManager(), mActivity);

                        } else {
                            rlFavoriteAdded.setVisibility(View.VISIBLE);
                            rlFavoriteNotAdded.setVisibility(View.GONE);

                            FlowDBHandle.getInstance().setFavoredUser(user, true, null, ((HomeActivity) mActivity).getSpiceOfflineManager(), mActivity);
                        }

                    } else {
                        //INVITE CONTACTS

                        if (user.isZipt()) {
                            // IF CONTACT IS A ZIPT USER, SHOW PROFILE DIALOG
                            UserProfileDialog.getInstance(UserProfileDialog.ProfileMode.ONLINE, user, frManager);

                        } else {
                            // OTHERWISE INVITE BY SMS
                            sendInviteSMS(user.getNumbers().get(0).getNumber());
                        }
                    }

                    break;

                // The toggle views set an explicit state, added to not added and back, whatever
                // adapterType is, unlike the row button, which reads isFavored.
                case R.id.rl_favorite_added:
                    rlFavoriteAdded.setVisibility(View.GONE);
                    rlFavoriteNotAdded.setVisibility(View.VISIBLE);

                    FlowDBHandle.getInstance().setFavoredUser(user, false, null, ((HomeActivity) mActivity).getSpiceOfflineManager(), mActivity);

                    break;
                case R.id.rl_favorite_not_added:
                    rlFavoriteAdded.setVisibility(View.VISIBLE);
                    rlFavoriteNotAdded.setVisibility(View.GONE);

                    FlowDBHandle.getInstance().setFavoredUser(user, true, null, ((HomeActivity) mActivity).getSpiceOfflineManager(), mActivity);

                    break;
            }
        }


    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView firstLetter;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            firstLetter = (TextView) itemView.findViewById(R.id.txt_first_letter);
        }
    }

    /**
     * Binding and tap handling both branch on adapterType, so switching mode rebinds every row.
     * Values other than 0, 1 and 2 bind no mode-specific views and tap like invite mode.
     */
    public void setAdapterType(int adapterType){
        this.adapterType = adapterType;
        notifyDataSetChanged();
    }


    /**
     * Builds a Branch short link tagged with the user's stored phone number and the SMS invite
     * method, and appends it to the invite text after a space. It then opens the SMS app addressed
     * to number with that text as the sms_body extra; number "123" gives the URI "sms:123".
     */
    private  void sendInviteSMS(String number){
        BranchShortLinkBuilder smsUrlBuilder = new BranchShortLinkBuilder(mActivity)
                .addParameters("phone_number", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .addParameters("invite_method", "SMS")
                .setFeature("app_invite_new");

        String message = mContext.getResources().getString(R.string.app_invite_new) + " " + smsUrlBuilder.getShortUrl();
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
        smsIntent.putExtra("sms_body", message);
        mActivity.startActivity(smsIntent);
        Tools.hideKeyboard(mContext);
    }

    /**
     * Rebuilds the letter index from the current displayed list on every call, so a filtered list
     * gives fewer sections. Any exception during the rebuild yields an empty array.
     */
    public String[] getSections() {
        try {
            createSections();
            return sections;
        }
        catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Returns the position of the first displayed contact whose trimmed name starts with
     * sectionLetter, as recorded by the last createSections run. An unknown letter gives 0, the
     * top of the list, and the key must be upper case as stored.
     */
    public int getPositionForLetter(String sectionLetter) {

        if (alphaIndexer.containsKey(sectionLetter)) {

            int section = alphaIndexer.get(sectionLetter);
            return section;

        }
        return 0;
    }


    /**
     * Example: names "anna", " Bob", "alex" give A to 0 and B to 1, and "alex" at 2 does not
     * overwrite A because only the first occurrence is kept; sections come out as A, B. Empty or
     * null names are skipped. A name of only spaces trims to empty and substring throws, which
     * getSections turns into an empty array.
     */
    private void createSections() {
        alphaIndexer.clear();
        for (int i = 0; i < mContactsList.size(); i++) {
            String s;
            if (!TextUtils.isEmpty(mContactsList.get(i).getName())) {
                if (mContactsList.get(i).getName().trim().length() == 1) {
                    s = mContactsList.get(i).getName().trim().toUpperCase();
                } else {
                    s = mContactsList.get(i).getName().trim().substring(0, 1).toUpperCase();
                }
                if (!alphaIndexer.containsKey(s)) {
                    alphaIndexer.put(s, i);
                }
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // String's natural order compares char codes, so digits sort before Latin capitals, and
        // letters outside ASCII sort after them.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];

        for (int i = 0; i < sectionList.size(); i++) {

            sections[i] = sectionList.get(i);

        }
    }

    public void setContactClickListener(onContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    /**
     * Fixed at 100 pixels and applied as the last row's bottom margin when that row is next bound.
     */
    public void setLastItemPadding() {
        lastItemPadding = 100;
    }

    /**
     * Receives the tapped contact: the whole Users for single-number picks, or a copy holding only
     * the tapped number.
     */
    public interface onContactClickListener {
        void onContactClick(Users user);
    }
}
