/*
 * Binds chats to RecyclerView rows. setData replaces the list, taking null as empty, and redraws.
 * onCreateViewHolder inflates a row whose views ViewHolder looks up once, and onBindViewHolder
 * fills that holder from the chat at the position. Holders are reused, so every bind sets each
 * view's text, visibility and image afresh and installs a new click listener that captures this
 * row's chat.
 */
package com.draronia.zipt.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat list: image or initials, name, last message, time and unread count. A tap opens
 * the chat; type 3 chats are local SMS chats.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

    private Context context;
    private List<Chat> data = new ArrayList<>();

    public ChatsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Chat> chats) {
        data = chats != null ? chats : new ArrayList<Chat>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Chat chat = data.get(position);

        String chatName = chat.getChatName();
        holder.tvName.setText(chatName);
        holder.tvInitials.setText(Tools.getInitials(chatName));
        holder.tvLastMessage.setText(chat.getLastMessageText());
        // Only a positive modified time is formatted; zero or less leaves the time empty.
        holder.tvTime.setText(chat.getModified() > 0 ? Tools.getChatTimeString(chat.getModified(), context) : "");

        // Both branches are needed because a recycled holder may still show the badge of a chat
        // that had unread messages.
        if (chat.getUnreadCount() > 0) {
            holder.tvUnread.setText(String.valueOf(chat.getUnreadCount()));
            holder.tvUnread.setVisibility(View.VISIBLE);
        } else {
            holder.tvUnread.setVisibility(View.GONE);
        }

        // The initials stay visible under the image until one is shown.
        holder.ivChat.setImageDrawable(null);
        holder.rlLetterLayout.setVisibility(View.VISIBLE);
        String image = !TextUtils.isEmpty(chat.getLocalImagePath()) ? "file://" + chat.getLocalImagePath() : chat.getChatImage();
        // When an image is present the letters are hidden before loading starts. Clearing the
        // drawable above keeps a reused row from showing the previous chat's picture while this
        // one loads.
        if (!TextUtils.isEmpty(image)) {
            holder.rlLetterLayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(image, holder.ivChat);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is false only for chats of type 3 and true for every other
                // type.
                ChatActivity.startActivity(context, chat, chat.getType() != 3, "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChat;
        RelativeLayout rlLetterLayout;
        TextView tvInitials;
        TextView tvName;
        TextView tvLastMessage;
        TextView tvTime;
        TextView tvUnread;

        ViewHolder(View itemView) {
            super(itemView);
            ivChat = (ImageView) itemView.findViewById(R.id.img_chat);
            rlLetterLayout = (RelativeLayout) itemView.findViewById(R.id.letter_layout);
            tvInitials = (TextView) itemView.findViewById(R.id.txt_chat_initials);
            tvName = (TextView) itemView.findViewById(R.id.txt_chat_name);
            tvLastMessage = (TextView) itemView.findViewById(R.id.txt_last_message);
            tvTime = (TextView) itemView.findViewById(R.id.txt_chat_time);
            tvUnread = (TextView) itemView.findViewById(R.id.txt_unread_count);
        }
    }
}
