/*
 * Represents one chat row, stored through Chat$Adapter, plus helpers that query related tables; it
 * can be passed between Android components as a Parcelable. The fields are the table columns.
 * getChatMembers and getLastMessage run a query on first call and cache the result in the
 * instance. getChatName, getChatImage, getOtherChatMember and chatAdminIsMe all read the cached
 * member list. resetChatMembers drops that cache so the next call queries again; the last message
 * has no such reset. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.draronia.zipt.database.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.extendables.BaseModelDatabase;
import com.draronia.zipt.models.ChatMemberUser;

import java.util.List;

public class Chat extends BaseModelDatabase implements Parcelable{



    /**
     * Fields are package-private so that Chat$Adapter and Chat$Container, in this package, can
     * read and write them directly. id stays 0 until an insert stores the assigned key.
     */
    long id;

    String roomId;
    String owner;
    String name;
    String image;
    String thumb;
    int type;
    String lastMessageText;
    String localImagePath;
    int lastMessageType;
    long modified;
    int unreadCount;

    int removedMeFromChat;
    long deletedAt;
    long addAt;

    /**
     * Filled lazily by getChatMembers and also carried through the Parcel, so a rebuilt Chat can
     * hold a member list without querying.
     */
    private List<ChatMemberUser> membersList;

    public List<ChatMemberUser> getChatMembers(){
        if(membersList == null){
            // Starts from this room's ChatMember rows (CM) and left-joins Numbers on phoneNumberId
            // = number, then Users on phoneContactId. Members with no matching number or contact
            // therefore still appear, with null local columns. Grouping by chatServerUserId keeps
            // one row per server user id when several numbers or contacts match. The aliases are
            // the names the result columns are read into ChatMemberUser by.
            membersList = new Select(ColumnAlias.columnWithTable("U", "name").as("localName"),
                    ColumnAlias.column("webPhotoUrl").as("localWebImage"),
                    ColumnAlias.column("userPhotoPath").as("localImage"),
                    ColumnAlias.column("colorHex").as("localHexColor"),
                    ColumnAlias.columnWithTable("CM", "phoneNumberId").as("phoneNumberId"),
                    ColumnAlias.columnWithTable("CM", "name").as("chatServerName"),
                    ColumnAlias.column("avatar").as("chatServerImage"),
                    ColumnAlias.column("userId").as("chatServerUserId"))
                    .from(ChatMember.class).as("CM")
                    .join(Numbers.class, Join.JoinType.LEFT).as("N")
                    .on(
                            Condition.column(ColumnAlias.columnWithTable("CM", "phoneNumberId"))
                                    .eq(ColumnAlias.columnWithTable("N", "number"))
                    )
                    .join(Users.class, Join.JoinType.LEFT).as("U")
                    .on(
                            Condition.column(ColumnAlias.columnWithTable("N", "phoneContactId"))
                                    .eq(ColumnAlias.columnWithTable("U", "phoneContactId"))
                    )
                    .where(Condition.column(ColumnAlias.columnWithTable("CM", "roomId")).eq(roomId))
                    .groupBy("chatServerUserId").queryCustomList(ChatMemberUser.class);
        }
        return membersList;
    }

    public void resetChatMembers(){
        membersList = null;
    }

    private Message lastMessage;
    /**
     * Selects Message rows with this chat's roomId, orders them by created with the ascending flag
     * set to false, and keeps one row, the newest. If the room has no messages the result is null,
     * and since null is what triggers the query, each later call queries again.
     */
    public Message getLastMessage(){
        if(lastMessage == null) {
            lastMessage = new Select().from(Message.class)
                    .where(Condition.column("roomId").eq(getRoomId()))
                    .orderBy(false, "created")
                    .limit(1)
                    .querySingle();
        }
        return lastMessage;
    }

    public String getChatName(){
        // Types 3 and 2 return the stored name. Every other type returns the name of the first
        // member whose phone number differs from GlobalMe's. If no such member exists, for example
        // when the only member row has GlobalMe's number, it falls back to "New group".
        if(type == 3){
            return name;
        }else if(type == 2){
            return name;
        }else{
            for(ChatMemberUser chatMember : getChatMembers()){
                if(!chatMember.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())){
                    return chatMember.getName();
                }
            }
        }
        return "New group";
    }
    public String getChatImage(){
        // Type 3 returns thumb unchanged, which may be null. Type 2 with a non-empty thumb returns
        // the fixed API base and avatar path followed by thumb; with an empty or null thumb it
        // falls through to "". Other types return the first other member's avatar, or "" if there
        // is none.
        if(getType() == 3){
            return getThumb();
        }else if(getType() == 2){
            if(!TextUtils.isEmpty(getThumb())){
                return String.format("%s%s%s", "https://chat-api.example/api/v1/", "file/avatar/", getThumb());
            }
        }else{
            for(ChatMemberUser chatMember : getChatMembers()){
                if(!chatMember.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())){
                    return chatMember.getAvatar();
                }
            }
        }
        return "";
    }
    public ChatMemberUser getOtherChatMember(){
        // Uses the same member scan as getChatName but returns the member itself. Returns null
        // when the list is empty or every member row has GlobalMe's phone number.
        for(ChatMemberUser chatMember : getChatMembers()){
            if(!chatMember.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())){
                return chatMember;
            }
        }
        return null;
    }

    public boolean chatAdminIsMe(){
        // Returns true only when one member's chatServerUserId equals owner and that same member's
        // phone number is GlobalMe's. A member matching only one of the two is skipped.
        for(ChatMemberUser member : getChatMembers()){
            if(getOwner().equals(member.getChatServerUserId())){
                if(member.getPhoneNumberId().equals(GlobalMe.getMe().getMyPhoneNumber())){
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public String toString() {
        // Leaves out lastMessageText, localImagePath, lastMessageType, removedMeFromChat,
        // deletedAt and addAt.
        return "Chat{" +
                "id=" + id +
                ", roomId='" + roomId + '\'' +
                ", owner='" + owner + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", thumb='" + thumb + '\'' +
                ", type=" + type +
                ", modified=" + modified +
                ", unreadCount=" + unreadCount +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public int getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(int lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public int getRemovedMeFromChat() {
        return removedMeFromChat;
    }

    public void setRemovedMeFromChat(int removedMeFromChat) {
        this.removedMeFromChat = removedMeFromChat;
    }

    public long getAddAt() {
        return addAt;
    }

    public void setAddAt(long addAt) {
        this.addAt = addAt;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    /**
     * newInstance and toModel in the adapters use this no-argument constructor before filling the
     * fields.
     */
    public Chat(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.roomId);
        dest.writeString(this.owner);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.thumb);
        dest.writeInt(this.type);
        dest.writeString(this.lastMessageText);
        dest.writeString(this.localImagePath);
        dest.writeInt(this.lastMessageType);
        dest.writeLong(this.modified);
        dest.writeInt(this.unreadCount);
        dest.writeInt(this.removedMeFromChat);
        dest.writeLong(this.deletedAt);
        dest.writeLong(this.addAt);
        dest.writeTypedList(this.membersList);
    }

    protected Chat(Parcel in) {
        this.id = in.readLong();
        this.roomId = in.readString();
        this.owner = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.thumb = in.readString();
        this.type = in.readInt();
        this.lastMessageText = in.readString();
        this.localImagePath = in.readString();
        this.lastMessageType = in.readInt();
        this.modified = in.readLong();
        this.unreadCount = in.readInt();
        this.removedMeFromChat = in.readInt();
        this.deletedAt = in.readLong();
        this.addAt = in.readLong();
        this.membersList = in.createTypedArrayList(ChatMemberUser.CREATOR);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild Chat objects and arrays from a
     * Parcel.
     */
    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
