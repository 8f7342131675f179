package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

import java.util.List;

/**
 * Every field is public and set directly except localFilePath, which goes through accessors.
 */
public class MessageHelper extends BaseModelChat {

    public String _id;
    public String userID;
    public String roomID;
    public UserChat user;
    public int type;
    public String message;
    public long created;
    public FileModel file;
    public String localID;
    public LocationModel location;
    public List<SeenByModel> seenBy;
    public String data;
    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    public String toString() {
        // Nested objects and the seenBy list print through their own toString, and null ones print
        // as "null".
        return "MessageHelper{" +
                "_id='" + _id + '\'' +
                ", userID='" + userID + '\'' +
                ", roomID='" + roomID + '\'' +
                ", user=" + user +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", created=" + created +
                ", file=" + file +
                ", localID='" + localID + '\'' +
                ", location=" + location +
                ", seenBy=" + seenBy +
                ", data='" + data + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                '}';
    }
}
