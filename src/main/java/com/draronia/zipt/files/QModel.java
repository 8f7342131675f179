package com.draronia.zipt.files;

/**
 * One contact waiting in ProfilePhotoHandle's queue for its phone-book photo to be copied. The
 * timestamps name the new copy and the one it replaces.
 */
public class QModel {

    private long phoneContactId;
    private String timestamp;
    private String oldTimeStamp;

    public QModel() {
    }

    public long getPhoneContactId() {
        return phoneContactId;
    }

    public void setPhoneContactId(long phoneContactId) {
        this.phoneContactId = phoneContactId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOldTimeStamp() {
        return oldTimeStamp;
    }

    public void setOldTimeStamp(String oldTimeStamp) {
        this.oldTimeStamp = oldTimeStamp;
    }
}
