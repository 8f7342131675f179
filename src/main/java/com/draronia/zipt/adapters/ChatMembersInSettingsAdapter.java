/*
 * RecyclerView adapter for the members of one chat on a settings screen: each row shows a name (or
 * the "me" label), an avatar with a coloured-initials fallback, an optional admin badge and an
 * action label for leaving or removing. The hosting screen feeds it through setData, setRoomId and
 * setChatAdminIsMe, and bind reads chatOwner, so setChatAdminIsMe must run before the first bind.
 * Tapping the action starts a chain of two network requests run on the activity's spice manager. A
 * LoadingDialog covers the chain, and any failure ends in showErrorDialog. A successful leave
 * finishes the activity; a successful removal drops the row from the list and from the local
 * database.
 */
package com.draronia.zipt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.draronia.zipt.ChatSettingsActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.dialogs.LoadingDialog;
import com.draronia.zipt.dialogs.UserProfileDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.chat.ConversationDefaultModel;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * mContext is cast to BaseActivity, ChatSettingsActivity and Activity in the click paths, so in
 * practice it has to be a ChatSettingsActivity.
 */
public class ChatMembersInSettingsAdapter extends RecyclerView.Adapter<ChatMembersInSettingsAdapter.ViewHolder> {

    private Context mContext;

    /**
     * setData stores the caller's list itself rather than a copy, so a removal done here also
     * shows in the list the caller holds.
     */
    private List<ChatMemberUser> mChatMembersList = new ArrayList<ChatMemberUser>();
    /**
     * Manager that hosts the loading and error dialogs; the profile dialog uses the activity's own
     * support fragment manager instead.
     */
    private FragmentManager frManager;
    /**
     * Room id passed to every conversation request and to both local database deletes; it has to
     * be set before any action is tapped.
     */
    private String roomId;
    /**
     * Server user id of the chat owner, compared with each row's getChatServerUserId to decide
     * where the admin badge appears.
     */
    private String chatOwner;

    /**
     * When true, other members' rows show a Remove action and no row shows the admin badge.
     */
    private boolean chatAdminIsMe = false;

    public ChatMembersInSettingsAdapter(Context context, FragmentManager fManager) {
        this.mContext = context;
        this.frManager = fManager;
    }

    /**
     * Replaces the whole list and rebinds every row; no diffing is done.
     */
    public void setData(List<ChatMemberUser> data) {
        mChatMembersList = data;
        notifyDataSetChanged();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Sets both admin fields together; the caller decides whether the current user is the admin.
     */
    public void setChatAdminIsMe(boolean isChatAdmin, String adminId) {
        this.chatAdminIsMe = isChatAdmin;
        this.chatOwner = adminId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_member_in_settings, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //reset image in order to prevent incorrect image after recycling
        holder.imgChatMember.setImageDrawable(null);
        // Holders are recycled, so each bind first restores the defaults (letter layout hidden,
        // action visible, badge hidden) before applying this row's state.
        holder.rlLetterLayout.setVisibility(View.GONE);
        holder.txtContactAction.setVisibility(View.VISIBLE);
        holder.txt_admin.setVisibility(View.GONE);

        final ChatMemberUser chatMember = mChatMembersList.get(position);

        // The current user's row is found by matching the phone number id, not the server user id,
        // and always offers Leave.
        if (chatMember.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())) {
            //its' me
            holder.txtContactName.setText(R.string.keyMe);
            holder.txtContactAction.setText(R.string.keyLeavegroup);
        } else {
            //its not me
            holder.txtContactName.setText(chatMember.getName());
            // A non-admin gets no action on other rows; hiding the label also means its click
            // listener can never fire there.
            if (chatAdminIsMe) {
                holder.txtContactAction.setText(R.string.keyRemove);
            } else {
                holder.txtContactAction.setVisibility(View.GONE);
            }
        }

        // mutate() gives this view its own drawable state, so setting one row's colour does not
        // recolour other rows that share the same background resource. When the colour is null,
        // the drawable keeps the colour it already has.
        GradientDrawable bgShape = (GradientDrawable) holder.rlLetterLayout.getBackground().mutate();
        if (chatMember.getLocalHexColor() != null)
            bgShape.setColor(Color.parseColor(chatMember.getLocalHexColor()));
        holder.rlLetterLayout.setBackgroundDrawable(bgShape);

        // Initials are always filled in but only become visible when the letter layout is shown.
        holder.txtInitials.setText(Tools.getInitials(chatMember.getName()));

        // The letter layout stays hidden while an avatar loads and is only revealed on failure, on
        // cancel, or when there is no avatar URL, so the initials act as the fallback image.
        if (!TextUtils.isEmpty(chatMember.getAvatar()))
            ImageLoader.getInstance().displayImage(chatMember.getAvatar(), holder.imgChatMember, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.rlLetterLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holder.rlLetterLayout.setVisibility(View.VISIBLE);
                }
            });
        else
            holder.rlLetterLayout.setVisibility(View.VISIBLE);

        // Tapping the name opens the online profile dialog for this member.
        holder.txtContactName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileDialog.getInstance(UserProfileDialog.ProfileMode.ONLINE, chatMember, ((BaseActivity) mContext).getSupportFragmentManager());
            }
        });

        // Example: chatOwner "A", row id "A", chatAdminIsMe false, so the badge is shown; if the
        // viewer is the admin, no badge is shown anywhere. chatOwner must be non-null here.
        if (chatOwner.equals(mChatMembersList.get(position).getChatServerUserId()) && !chatAdminIsMe) {
            holder.txt_admin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mChatMembersList.size();
    }

    /**
     * Only the action label gets this holder as its click listener; the name's listener is
     * attached again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgChatMember;
        RelativeLayout rlLetterLayout;
        TextView txtInitials;
        TextView txtContactName;
        TextView txtContactAction;
        TextView txt_admin;

        public ViewHolder(View itemView) {
            super(itemView);
            imgChatMember = (ImageView) itemView.findViewById(R.id.img_contact);
            rlLetterLayout = (RelativeLayout) itemView.findViewById(R.id.letter_layout);
            txtInitials = (TextView) itemView.findViewById(R.id.txt_contact_initials);
            txtContactName = (TextView) itemView.findViewById(R.id.txt_contact_name);
            txtContactAction = (TextView) itemView.findViewById(R.id.txt_contact_action);
            txt_admin = (TextView) itemView.findViewById(R.id.txt_admin);
            txtContactAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder can be clicked after its row was removed or while layout is pending;
            // NO_POSITION means there is no row to act on.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // The member is looked up at click time from the current adapter position, so removals
            // made since the last bind are taken into account.
            final ChatMemberUser chatMemberUser = mChatMembersList.get(getAdapterPosition());

            final LoadingDialog dialog = new LoadingDialog();

            // The only case handled is the action label; any other id does nothing.
            switch (view.getId()) {
                case R.id.txt_contact_action:
                    //remove chat member or leave
                    if (chatMemberUser.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())) {
                        //it's me: leave Chat
                        dialog.show(frManager, dialog.getTag());

                        // Leaving takes two steps: first post the leave message to the room, then,
                        // only if the reply is non-null with success == 1 and data.ok, send
                        // LeaveConversation.
                        final ConversationApi.SendLeaveConversationMessage sendLeaveConversationMessage = new ConversationApi.SendLeaveConversationMessage(roomId);
                        ((ChatSettingsActivity) mContext).getSpiceManager().execute(sendLeaveConversationMessage, new CustomSpiceListener<ConversationDefaultModel>((Activity) mContext, false) {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                super.onRequestFailure(spiceException);
                                dialog.dismiss();
                                showErrorDialog(mContext.getString(R.string.e_error));
                            }

                            @Override
                            public void onRequestSuccess(ConversationDefaultModel conversationDefaultModel) {
                                super.onRequestSuccess(conversationDefaultModel);
                                if (conversationDefaultModel != null && conversationDefaultModel.success == 1 && conversationDefaultModel.data.ok) {
                                    ConversationApi.LeaveConversation leaveConversation = new ConversationApi.LeaveConversation(roomId);
                                    ((ChatSettingsActivity) mContext).getSpiceManager().execute(leaveConversation, new CustomSpiceListener<ConversationDefaultModel>((Activity) mContext, false) {
                                        @Override
                                        public void onRequestSuccess(ConversationDefaultModel conversationDefaultModel) {
                                            super.onRequestSuccess(conversationDefaultModel);

                                            dialog.dismiss();

                                            // On success the chat is deleted locally and the
                                            // activity finishes with RESULT_OK and the extra
                                            // leave_conversation=true, so the caller can tell that
                                            // the user left.
                                            if (conversationDefaultModel.data.ok) {
                                                ChatSpice.deleteChatFromDb(roomId);

                                                Intent intentResult = new Intent();
                                                intentResult.putExtra("leave_conversation", true);
                                                ((Activity) mContext).setResult(Activity.RESULT_OK, intentResult);
                                                ((Activity) mContext).finish();
                                            } else {
                                                dialog.dismiss();
                                                showErrorDialog(mContext.getString(R.string.e_error));
                                            }
                                        }

                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            super.onRequestFailure(spiceException);
                                            spiceException.printStackTrace();
                                            dialog.dismiss();
                                            showErrorDialog(mContext.getString(R.string.e_error));
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                    showErrorDialog(mContext.getString(R.string.e_error));
                                }
                            }
                        });

                    } else {
                        //it's someone else: remove member
                        dialog.show(frManager, dialog.getTag());

                        // Removing someone mirrors the leave chain: the room first gets a message
                        // built with the member's name, and the removal request is only sent after
                        // that message succeeds.
                        final ConversationApi.SendLeaveConversationMessage sendLeaveConversationMessage = new ConversationApi.SendLeaveConversationMessage(roomId, chatMemberUser.getName());
                        ((ChatSettingsActivity) mContext).getSpiceManager().execute(sendLeaveConversationMessage, new CustomSpiceListener<ConversationDefaultModel>((Activity) mContext, false) {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                super.onRequestFailure(spiceException);
                                dialog.dismiss();
                                showErrorDialog(mContext.getString(R.string.e_error));
                            }

                            @Override
                            public void onRequestSuccess(ConversationDefaultModel conversationDefaultModel) {
                                super.onRequestSuccess(conversationDefaultModel);
                                if (conversationDefaultModel != null && conversationDefaultModel.success == 1 && conversationDefaultModel.data.ok) {
                                    //remove member from conversation
                                    ConversationApi.RemoveMemberFromConversation removeMemberFromConversation = new ConversationApi.RemoveMemberFromConversation(roomId,
                                            chatMemberUser.getPhoneNumberId().replace("+",""));
                                    ((ChatSettingsActivity) mContext).getSpiceManager().execute(removeMemberFromConversation, new CustomSpiceListener<ConversationDefaultModel>((Activity) mContext) {
                                        @Override
                                        public void onRequestSuccess(ConversationDefaultModel conversationDefaultModel) {
                                            super.onRequestSuccess(conversationDefaultModel);

                                            dialog.dismiss();

                                            if (conversationDefaultModel.data.ok) {
                                                //remove chatMember from List and notify adapter
                                                mChatMembersList.remove(chatMemberUser);
                                                notifyDataSetChanged();

                                                //remove chat member of this room from DB
                                                ChatSpice.deleteChatMemberByNumberIdFromDb(chatMemberUser.getPhoneNumberId(), roomId);
                                            } else {
                                                dialog.dismiss();
                                                showErrorDialog(mContext.getString(R.string.e_error));
                                            }
                                        }

                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            super.onRequestFailure(spiceException);
                                            dialog.dismiss();
                                            showErrorDialog(mContext.getString(R.string.e_error));
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                    showErrorDialog(mContext.getString(R.string.e_error));
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Builds a one-button error dialog titled with the generic error string, whose OK button just
     * dismisses it, and shows it through frManager under ErrorDialog.TAG.
     */
    private void showErrorDialog(String error) {
        final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.ONE_BTN, null, mContext.getString(R.string.keyError), error);
        dialog.setButtonLeftText(mContext.getString(R.string.keyOK));
        dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
            @Override
            public void onLeftBtnClick() {
                dialog.dismiss();
            }
        });
        dialog.show(frManager, ErrorDialog.TAG);
    }

}
