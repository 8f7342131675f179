/*
 * Shows one contact's profile as a dialog: name, avatar, a list of phone numbers, a mode-specific
 * description, and buttons to start a chat, invite, or mark the contact as a favorite. A caller
 * sets the user and the ONLINE or OFFLINE mode through a static getInstance before the dialog is
 * shown. onCreate then fills the numbers adapter from that user, and onCreateView binds the views
 * and applies the mode. Picking a number for a contact whose isZipt() is false fetches a
 * per-minute rate that is shown in the offline text. The start buttons reuse a chat id stored on a
 * Numbers row, or create a chat first and save its id there, before opening ChatActivity.
 */
package com.draronia.zipt.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.adapters.ProfileNumbersAdapter;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Rate;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.extendables.BaseDialog;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.chat.AvatarModel;
import com.draronia.zipt.models.chat.value.ChatHelper;
import com.draronia.zipt.networking.api.RatesApi;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.SwipeableLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialog fragment that handles its own clicks, touches, swipe-to-close, number picks from the
 * adapter, and the close callback from InviteMoreDialog. Its state lives only in instance fields
 * set before show(), not in the arguments Bundle. If Android recreates the fragment, user is null
 * again and onCreate dismisses it.
 */
public class UserProfileDialog extends BaseDialog implements View.OnClickListener,
        View.OnTouchListener, ProfileNumbersAdapter.OnAdapterCallClicked, SwipeableLayout.OnLayoutCloseListener, ProfileNumbersAdapter.OnNumberClick, InviteMoreDialog.OnCloseDialog {

    /**
     * Tag used by both getInstance overloads when showing the dialog, so callers can find it in
     * the FragmentManager.
     */
    public static final String TAG = "UserProfileDialogTag";
    /**
     * Contact being shown. Most methods dereference it without a check, so it must be set before
     * show().
     */
    Users user;
    /**
     * Defaults to ONLINE when no mode is set. It picks the header background, the description
     * block, the status text and the placeholder avatar.
     */
    ProfileMode currentProfileMode = ProfileMode.ONLINE;

    ImageButton ibClose;
    ImageView ivAvatar;
    TextView tvUserName;
    ImageButton ibFavorite;
    RelativeLayout rlTopLayout;
    RelativeLayout rlLetterLayout;
    TextView tvUserStatus;
    RecyclerView rvPhoneNumbers;
    ProfileNumbersAdapter adapter;
    TextView tvOnlineContactDescription;
    LinearLayout llOfflineDescriptionLayout;
    TextView tvOfflineContactDescription;
    TextView tvOfflineRates;
    Button ibStartMessaging;
    ImageButton ibSettings;
    RelativeLayout rlSettings;
    Button ibInvite;
    Button ibStartSms;
    TextView tvInitials;
    TextView tvInvite;
    Button btnInvite;
    View vInviteLine;
    TextView tvShare;
    Button btnShare;
    View vShareLine;
    TextView tvFavorites;
    Button btnFavorites;
    View vFavoritesLine;
    TextView tvNotifications;
    Button btnNotifications;
    View vNotificationsLine;
    TextView tvBlock;
    Button btnBlock;
    View vBlockLine;
    SwipeableLayout slSwipe;
    /**
     * Tracks whether the settings panel is faded in, so handleSettings knows which way to toggle.
     */
    boolean isSettingsOpen = false;

    PhoneNumberUtil phoneUtil;
    String sCountryCode;
    /**
     * Digits-only form of the last picked number for a contact whose isZipt() is false. clearRates
     * resets it to an empty string.
     */
    String selectedPhoneNumber;
    boolean isFromWebInit = false;
    /**
     * Last rate passed to setRateToView, or null after clearRates.
     */
    Rate finalRate;

    /**
     * True when the selected number equals the user's own number. The start buttons then show a
     * warning instead of opening a chat.
     */
    boolean isMyprofile = false;

    /**
     * Always builds and shows the dialog for a Users object the caller already has.
     */
    public static void getInstance(ProfileMode mode, Users user, FragmentManager fragmentManager) {
        UserProfileDialog dialog = new UserProfileDialog();
        dialog.setCurrentProfileMode(mode);
        dialog.setUser(user);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Resolves the chat member to a stored user through its phone number id. It shows the dialog
     * only when that lookup succeeds. It returns false for a null member, an empty id, or no
     * matching user, so the caller can fall back to something else.
     */
    public static boolean getInstance(ProfileMode mode, ChatMemberUser userChat , FragmentManager fragmentManager) {
        boolean isUserCreated = false;

        // Both checks are needed: a null member or empty id skips the lookup entirely.
        if (userChat != null && !TextUtils.isEmpty(userChat.getPhoneNumberId())){
            Users user = UsersSpice.getUserByChatPhoneNumber(userChat.getPhoneNumberId());
            if (user != null) {
                UserProfileDialog dialog = new UserProfileDialog();
                dialog.setCurrentProfileMode(mode);
                dialog.setUser(user);
                dialog.show(fragmentManager, TAG);
                isUserCreated = true;
            }
        }

        return isUserCreated;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public void setCurrentProfileMode(ProfileMode mode) {
        this.currentProfileMode = mode;
    }

    /**
     * ONLINE and OFFLINE choose between setOnline and setOffline in onCreateView.
     */
    public enum ProfileMode {
        ONLINE,
        OFFLINE
    }

    /**
     * Sets the dialog theme, builds the numbers adapter and gets the phone number utility. With no
     * user, it calls dismiss() but still runs to the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);

        if (user == null)
            dismiss();

        adapter = new ProfileNumbersAdapter(getActivity(), UserProfileDialog.this);
        adapter.setPhoneNumberClickedListener(this);

        // Falls back to an empty list when the user has no numbers, so getItemCount() is 0 and the
        // list gets zero height in onCreateView.
        if (user != null)
            adapter.setData(user != null ? (user.getNumbers() != null ? user.getNumbers() : new ArrayList<Numbers>()) : new ArrayList<Numbers>());
        else
            dismiss();

        phoneUtil = PhoneNumberUtil.getInstance();
    }

    /**
     * Binds every view, sizes the number list, applies the mode, loads the avatar, and works out
     * the favorite and own-profile flags. These steps must run after onCreate has filled the
     * adapter.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Tools.sendLocalyticsScreen("Contact Profile");
        final View view = inflater.inflate(R.layout.dialog_user_profile, container);

        slSwipe = (SwipeableLayout) view.findViewById(R.id.swipe_layout);
        slSwipe.setOnLayoutCloseListener(UserProfileDialog.this);

        tvOfflineRates = (TextView) view.findViewById(R.id.contact_description_not_free_rate);

        rlTopLayout = (RelativeLayout) view.findViewById(R.id.top_profile_layout);

        ivAvatar = (ImageView) view.findViewById(R.id.avatar);
        rlLetterLayout = (RelativeLayout) view.findViewById(R.id.letter_layout);
        tvInitials = (TextView) view.findViewById(R.id.user_initials);
        tvUserStatus = (TextView) view.findViewById(R.id.tv_user_status);

        ibClose = (ImageButton) view.findViewById(R.id.exit_profile_button);
        ibClose.setOnClickListener(this);
        ibSettings = (ImageButton) view.findViewById(R.id.settings_button);
        ibSettings.setVisibility(View.INVISIBLE);
        ibSettings.setOnClickListener(this);
        ibFavorite = (ImageButton) view.findViewById(R.id.favorite_button);
        ibFavorite.setOnClickListener(this);

        tvUserName = (TextView) view.findViewById(R.id.user_name);
        if (user != null)
            tvUserName.setText(user.getName());

        rvPhoneNumbers = (RecyclerView) view.findViewById(R.id.recycler_view_phone_numbers);
        rvPhoneNumbers.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPhoneNumbers.setAdapter(adapter);

        // The list height is fixed to the row count, capped at three rows. For example, with a row
        // height of 48 px, 2 numbers give 96 px and 5 numbers give 144 px, and the extra rows
        // scroll.
        if (adapter.getItemCount() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvPhoneNumbers.getLayoutParams();
            if (adapter.getItemCount() == 1)
                params.height = getActivity().getResources().getDimensionPixelSize(R.dimen.item_profile_number_height);
            else if (adapter.getItemCount() == 2)
                params.height = getActivity().getResources().getDimensionPixelSize(R.dimen.item_profile_number_height) * 2;
            else
                params.height = getActivity().getResources().getDimensionPixelSize(R.dimen.item_profile_number_height) * 3;
            rvPhoneNumbers.setLayoutParams(params);

            // Runs the rate lookup for the initially selected number, just as a later tap does
            // through onNumberClick.
            checkPhoneNumber(adapter.getSelectedNumber());
        } else {
            // With no numbers, the list takes no space at all.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvPhoneNumbers.getLayoutParams();
            params.height = 0;
            rvPhoneNumbers.setLayoutParams(params);
        }

        tvOnlineContactDescription = (TextView) view.findViewById(R.id.contact_description);
        llOfflineDescriptionLayout = (LinearLayout) view.findViewById(R.id.not_free_contact_description_layout);

        tvOfflineContactDescription = (TextView) view.findViewById(R.id.contact_description_not_free);

        ibStartMessaging = (Button) view.findViewById(R.id.start_messaging);
        ibStartMessaging.setOnClickListener(this);
        ibInvite = (Button) view.findViewById(R.id.invite_to_zipt);
        ibInvite.setOnClickListener(this);
        ibStartSms = (Button) view.findViewById(R.id.start_messaging_sms);
        ibStartSms.setOnClickListener(this);

        ivAvatar.setOnClickListener(this);

        // Any exception from setOnline or setOffline is swallowed. The dialog then stays with
        // whatever parts were already applied.
        try {
            if (currentProfileMode == ProfileMode.ONLINE)
                setOnline();
            else
                setOffline();
        } catch (Exception ex) {
        }

        if (user != null)
            setUserAvatar();
        else
            dismiss();

        rlSettings = (RelativeLayout) view.findViewById(R.id.rl_settings_layout);

        tvInvite = (TextView) view.findViewById(R.id.txt_invite);
        btnInvite = (Button) view.findViewById(R.id.btn_invite);
        btnInvite.setOnTouchListener(this);
        vInviteLine = (View) view.findViewById(R.id.invite_bottom_line);

        tvShare = (TextView) view.findViewById(R.id.txt_share);
        btnShare = (Button) view.findViewById(R.id.btn_share);
        btnShare.setOnTouchListener(this);
        vShareLine = (View) view.findViewById(R.id.share_bottom_line);

        tvFavorites = (TextView) view.findViewById(R.id.txt_favorites);
        btnFavorites = (Button) view.findViewById(R.id.btn_favorites);
        btnFavorites.setOnTouchListener(this);
        vFavoritesLine = (View) view.findViewById(R.id.favorites_bottom_line);

        tvNotifications = (TextView) view.findViewById(R.id.txt_notifications);
        btnNotifications = (Button) view.findViewById(R.id.btn_notifications);
        btnNotifications.setOnTouchListener(this);
        vNotificationsLine = (View) view.findViewById(R.id.notifications_bottom_line);

        tvBlock = (TextView) view.findViewById(R.id.txt_block);
        btnBlock = (Button) view.findViewById(R.id.btn_block);
        btnBlock.setOnTouchListener(this);
        vBlockLine = (View) view.findViewById(R.id.block_bottom_line);

        // For a contact whose isZipt() is false, this shows the invite button and hides the online
        // description, even in ONLINE mode.
        if (user != null && !user.isZipt()) {
            ibInvite.setVisibility(View.VISIBLE);
            tvOnlineContactDescription.setVisibility(View.GONE);
        }

        // Reads the window from getDialog(), so this must stay in onCreateView, after the dialog
        // exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;

        // Compares against the selected number as the adapter holds it, so a match needs the same
        // formatting as GlobalMe's number.
        if (adapter.getSelectedNumber() != null && adapter.getSelectedNumber().equals(GlobalMe.getMe().getMyPhoneNumber()))
            isMyprofile = true;

        // Restores the filled favorite icon and the selected state. The favorite click handler
        // flips from this state.
        if (user != null && user.isFavored()){
            ibFavorite.setSelected(true);
            ibFavorite.setImageResource(R.drawable.ic_contact_addtofav_added);
        }

        Tools.hideKeyboard(getContext());

        return view;
    }

    /**
     * Draws a colored initials badge, and may replace it with a placeholder or a loaded photo.
     */
    private void setUserAvatar() {
        // mutate() gives this view its own copy of the shape. Setting the color then does not
        // change other views that share the same background drawable.
        GradientDrawable bgShape = (GradientDrawable) rlLetterLayout.getBackground().mutate();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getColorHex()))
                bgShape.setColor(Color.parseColor(user.getColorHex()));
            else
                bgShape.setColor(ContextCompat.getColor(getContext(), R.color.zipt));
        } else {
            bgShape.setColor(ContextCompat.getColor(getContext(), R.color.zipt));
        }
        rlLetterLayout.setBackgroundDrawable(bgShape);
        // The initials badge is filled first. It stays visible unless a placeholder or a photo
        // replaces it below.
        tvInitials.setText(Tools.getInitials(user.getName()));

        // An empty name, or one containing "+" (such as a raw number), gets a mode-specific
        // placeholder image instead of initials.
        if (TextUtils.isEmpty(user.getName()) || user.getName().contains("+")) {
            rlLetterLayout.setVisibility(View.INVISIBLE);
            if(currentProfileMode == ProfileMode.ONLINE){
                ivAvatar.setImageResource(R.drawable.img_zipt_call_noimage_avatar);
            }else {
                ivAvatar.setImageResource(R.drawable.img_zipt_out_call_noimage_avatar);
            }
        }

        // A web photo URL takes priority over a local photo. The badge is hidden only when a load
        // completes, so a failed load leaves the initials showing.
        if (!TextUtils.isEmpty(user.getWebPhotoUrl())) {

            ImageLoader.getInstance().displayImage(user.getWebPhotoUrl(), ivAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Hides the letter badge so the loaded bitmap shows in ivAvatar.
                    rlLetterLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else if (!TextUtils.isEmpty(user.getUserPhotoRawPath())) {
            // The check is on the raw path, but the image is loaded from getUserPhotoFilePath().
            ImageLoader.getInstance().displayImage(user.getUserPhotoFilePath(), ivAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    rlLetterLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Applies the ONLINE header background, description, start button and status text. It needs
     * user and the activity to be non-null.
     */
    private void setOnline() {
        rlTopLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rounded_profile_top_1));
        tvOnlineContactDescription.setVisibility(View.VISIBLE);
        llOfflineDescriptionLayout.setVisibility(View.GONE);
        ibStartMessaging.setVisibility(View.VISIBLE);
        // Builds "<name> <online string>" from the user's name and a localized suffix.
        tvUserStatus.setText(String.format("%s %s", user.getName(), getActivity().getString(R.string.keyisonline)));
        tvOnlineContactDescription.setText(String.format("%s%s%s", getActivity().getString(R.string.contact), user.getName(), getActivity().getString(R.string.with_zipt_for_free)));
    }

    /**
     * Applies the OFFLINE header background, shows the rate block, and shows the invite and SMS
     * buttons.
     */
    private void setOffline() {
        rlTopLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rounded_profile_top_1_blue));
        tvOnlineContactDescription.setVisibility(View.GONE);
        llOfflineDescriptionLayout.setVisibility(View.VISIBLE);
        ibInvite.setVisibility(View.VISIBLE);
        ibStartSms.setVisibility(View.VISIBLE);
        tvUserStatus.setText(String.format("%s %s", user.getName(), getActivity().getString(R.string.keyisoffline)));
        tvOfflineContactDescription.setText(String.format("%s%s%s", getActivity().getString(R.string.contact), user.getName(), getActivity().getString(R.string.with_ziptout)));
    }

    @Override
    public void phoneNumberClicked() {
    }

    @Override
    public void onNumberClick(String phoneNumber) {
        checkPhoneNumber(phoneNumber);
    }

    /**
     * Does nothing for an empty number or for a contact whose isZipt() is true, since only those
     * other contacts get a rate.
     */
    private void checkPhoneNumber(String phone) {

        if (!TextUtils.isEmpty(phone)) {
            if (!user.isZipt()) {
                // Removes every run of non-digits. For example, "+44 (20) 7946" becomes
                // "44207946". The rate request itself still gets the number as passed in.
                String unformattedPhone = phone.replaceAll("\\D+", "");
                selectedPhoneNumber = unformattedPhone;
                initRatesWeb(phone);
            }
        }
    }

    /**
     * Sends an asynchronous rate request through the host activity's spice manager. The host must
     * therefore be a BaseActivity, or the cast fails.
     */
    private void initRatesWeb(String phoneNumber) {
        isFromWebInit = true;
        // The false argument is passed as given to GetSpecificRate.
        RatesApi.GetSpecificRate getRates = new RatesApi.GetSpecificRate(phoneNumber, false);
        ((BaseActivity) getActivity()).getSpiceManager().execute(getRates, new CustomSpiceListener<Rate>(getActivity(), false) {

            @Override
            public void onRequestSuccess(Rate rateFromServer) {
                super.onRequestSuccess(rateFromServer);

                // A null result leaves the previous rate text as it was. clearRates is not called
                // here.
                if (rateFromServer != null) {
                    setRateToView(rateFromServer);
                }
            }
        });
    }

    /**
     * Formats a rate into the offline rate line, or clears everything when given null.
     */
    private void setRateToView(Rate rateForView) {
        finalRate = rateForView;
        if (finalRate != null) {
            String sPriceFormat = "%.2f";
            // getRpi() must parse as a float. It is shown times 100 with two decimals in the
            // default locale. For example, destination "X", code "44" and rpi "0.015" give "X,
            // +44, 1.50 cents/min", or "1,50" in locales that use a decimal comma.
            String finalString = String.format(Locale.getDefault(), "%s, +%s, "
                            + sPriceFormat + " cents/min", finalRate.getDestination(), finalRate.getCode(),
                    Float.parseFloat(finalRate.getRpi()) * 100);

            tvOfflineRates.setText(finalString);
        } else {
            clearRates();
        }

    }

    /**
     * Resets the rate, country code and selected number to empty values and blanks the rate line.
     */
    private void clearRates() {
        finalRate = null;
        sCountryCode = "";
        selectedPhoneNumber = "";
        tvOfflineRates.setText("");
    }

    /**
     * Handles every click listener set in onCreateView, switching on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar opens a full-size view only for a web photo URL. Local photos do
            // nothing.
            case R.id.avatar:
                if (!TextUtils.isEmpty(user.getWebPhotoUrl())) {
                    ImageDialog imageDialog = ImageDialog.getInstance(null, user.getWebPhotoUrl());
                    imageDialog.show(getChildFragmentManager(), "ImageDialog");
                }
                break;
            case R.id.exit_profile_button:
                Tools.hideKeyboard(getContext());
                dismiss();
                break;
            case R.id.settings_button:
                handleSettings();
                break;
            case R.id.start_messaging:
            case R.id.start_messaging_sms:

                // Both start buttons share this path. Choosing between them only changes which
                // button was visible.
                if (!isMyprofile) {

                    // A stored chat id of 0, or no selected number, means no chat exists yet for
                    // that number.
                    long foundChatId = adapter.getSelectedObject() != null ? adapter.getSelectedObject().getChatId() : 0;
                    if (foundChatId > 0) {

                        Chat chat = ChatSpice.getChatById(foundChatId);
                        // The third argument is true unless the stored chat's type is 3.
                        ChatActivity.startActivity(getContext(), chat, chat.getType() != 3, "");
                        // When the dialog sits on top of a ChatActivity, that activity is
                        // finished, so the new chat replaces it instead of stacking on it.
                        if (getActivity() instanceof ChatActivity) {
                            getActivity().finish();
                        }
                        dismiss();

                    } else {

                        // For a contact whose isZipt() is true, the chat is created on the server.
                        // Otherwise it is created only in the local database from the first mobile
                        // number.
                        if (user.isZipt()) { // contact is zipt

                            final Numbers selectedNumber = adapter.getSelectedObject();

                            // Nothing happens if the selected number is missing, has no text, or
                            // has isZipt() false on the number itself.
                            if (selectedNumber != null && selectedNumber.isZipt() && !TextUtils.isEmpty(selectedNumber.getNumber())) {

                                ConversationApi.CreateConversation createConversation = new ConversationApi.CreateConversation(user, selectedNumber.getNumber());

                                ((BaseActivity) getActivity()).getSpiceManager().execute(createConversation, new CustomSpiceListener<Chat>(getActivity()) {

                                    @Override
                                    public void onRequestSuccess(Chat webChat) {
                                        super.onRequestSuccess(webChat);

                                        // Saving the chat id on the number sends the next tap down
                                        // the foundChatId > 0 path. A null webChat or a failed
                                        // update is caught here. The chat opens only when there is
                                        // one and the dialog is still added, not after it closed.
                                        try {
                                            selectedNumber.setChatId(webChat.getId());
                                            selectedNumber.update();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (webChat != null && isAdded()) {
                                            ChatActivity.startActivity(getContext(), webChat, true, "");
                                            if (getActivity() instanceof ChatActivity) {
                                                getActivity().finish();
                                            }
                                            dismiss();
                                        }
                                    }
                                });

                            }

                        } else {
                            // Only a DBWritingException is caught here. The dialog then stays open
                            // and nothing opens.
                            try {
                                // If the contact has no mobile number, the button does nothing.
                                Numbers firstMobileObject = Tools.getFirstMobileObject(user, getBaseActivity());

                                // get chat locally
                                if (firstMobileObject != null && !TextUtils.isEmpty(firstMobileObject.getNumber())) {

                                    String sNumber = firstMobileObject.getNumber();
                                    ChatHelper chatHelper = new ChatHelper(sNumber, user.getName(), new AvatarModel(user.getUserPhotoFilePath()));
                                    // Saves a local chat for this number, name and photo path, and
                                    // returns it with its id.
                                    Chat zipChatResult = ChatSpice.setChatToDb(chatHelper);

                                    // Storing the id means the next tap finds foundChatId > 0 and
                                    // reuses this chat.
                                    firstMobileObject.setChatId(zipChatResult.getId());
                                    firstMobileObject.update();

                                    ChatActivity.startActivity(getContext(), zipChatResult, false, "");

                                    if(getActivity() instanceof ChatActivity) {
                                        getActivity().finish();
                                    }
                                    dismiss();
                                }

                            } catch (DBWritingException e) {
                                // Any other exception from this block is not caught here.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {

                    // Shown when the selected number is the user's own. Its single button only
                    // closes the warning.
                    final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null, getResources().getString(R.string.keyWarning), getResources().getString(R.string.keyYoucantcallyourself));
                    dialog.show(getFragmentManager(), ErrorDialog.TAG);
                    dialog.setButtonRightText(getResources().getString(R.string.action_close));
                    dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                        @Override
                        public void onRightBtnClick() {
                            dialog.dismiss();
                        }
                    });

                }
                break;
            case R.id.favorite_button:

                // Flips the selected state first. The icon and the value written below both follow
                // the new state.
                v.setSelected(!v.isSelected());

                // broadcast that favorites changed
                final Intent inBroadcast = new Intent();
                // Other screens can listen for this local broadcast. It is sent before the
                // favorite value is written.
                inBroadcast.setAction("ActionChangeFavorites");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(inBroadcast);

                // The write goes through the host activity's offline spice manager, so the host
                // must be a BaseActivity.
                if (v.isSelected()) {
                    ibFavorite.setImageResource(R.drawable.ic_contact_addtofav_added);
                    FlowDBHandle.getInstance().setFavoredUser(user, true, null, ((BaseActivity) getActivity()).getSpiceOfflineManager(), getActivity());
                } else {
                    ibFavorite.setImageResource(R.drawable.ic_contact_addtofav);
                    FlowDBHandle.getInstance().setFavoredUser(user, false, null, ((BaseActivity) getActivity()).getSpiceOfflineManager(), getActivity());
                }

                break;
        }
    }

    /**
     * Gives press feedback to the settings rows: highlighted on ACTION_DOWN and reset on
     * ACTION_UP. Other actions, such as moves, leave the highlight as it is.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.btn_invite:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setSettingsBtnActive(tvInvite, vInviteLine);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setSettingsBtnInactive(tvInvite, vInviteLine);
                }

                break;

            case R.id.btn_share:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setSettingsBtnActive(tvShare, vShareLine);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setSettingsBtnInactive(tvShare, vShareLine);
                }
                break;
            case R.id.btn_favorites:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setSettingsBtnActive(tvFavorites, vFavoritesLine);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setSettingsBtnInactive(tvFavorites, vFavoritesLine);
                }
                break;
            case R.id.btn_notifications:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setSettingsBtnActive(tvNotifications, vNotificationsLine);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setSettingsBtnInactive(tvNotifications, vNotificationsLine);
                }
                break;
            case R.id.btn_block:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setSettingsBtnActive(tvBlock, vBlockLine);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setSettingsBtnInactive(tvBlock, vBlockLine);
                }
                break;

            // Views not listed here return false, so their normal touch handling still runs.
            default:
                return false;
        }

        // Returning true consumes every event for the five settings buttons. Their own touch
        // handling, including any click, does not run.
        return true;
    }

    /**
     * Called by SwipeableLayout when it is swiped closed, which closes the dialog.
     */
    @Override
    public void OnLayoutClosed() {
        dismiss();
    }

    /**
     * Turns a settings row's label to the app color and sets the colored underline drawable.
     */
    private void setSettingsBtnActive(TextView txtBtn, View viewLine) {

        txtBtn.setTextColor(getActivity().getResources().getColor(R.color.zipt));
        viewLine.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.sidebar_gradient_line_zipt));
    }

    /**
     * Turns a row back to gray text and the default underline.
     */
    private void setSettingsBtnInactive(TextView txtBtn, View viewLine) {

        txtBtn.setTextColor(getActivity().getResources().getColor(R.color.gray));
        viewLine.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.sidebar_gradient_line));
    }

    /**
     * Toggles the settings panel with a 500 ms fade and swaps the menu icon to match. The flag
     * flips at once, not when the fade ends.
     */
    private void handleSettings() {

        if (isSettingsOpen) {

            isSettingsOpen = false;
            ibSettings.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_profile_menu));

            // The panel becomes INVISIBLE only when the fade-out ends, so it stays visible while
            // it fades.
            CustomAnimationUtils.fadeOut(rlSettings, 500, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    rlSettings.setVisibility(View.INVISIBLE);

                }
            });

        } else {

            isSettingsOpen = true;
            ibSettings.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_profile_menu_active));

            // Visibility is set at the start of the fade-in, so the panel shows during the
            // animation.
            CustomAnimationUtils.fadeIn(rlSettings, 500, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    rlSettings.setVisibility(View.VISIBLE);

                }
            });

        }

    }

    /**
     * Callback from InviteMoreDialog. It dismisses only a dialog that exists and is showing, so it
     * is harmless after the dialog has already closed.
     */
    @Override
    public void closeDialog() {

        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }

    }

    /**
     * Every close path in this class, whether button, swipe, chat opened or missing user, ends
     * here, and it just passes to the base class.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
