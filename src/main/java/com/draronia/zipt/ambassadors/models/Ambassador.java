/*
 * Holds one ambassador's profile as parsed from JSON, and lets it travel between Android
 * components as a Parcelable. Integer flags such as active, isNew and forceFollow are exposed
 * through getters that treat any non-zero value as true. writeToParcel and the Parcel constructor
 * must list the fields in the same order and with the same types, because Parcel data carries no
 * field names. CREATOR is what Android uses to rebuild an instance from that data.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Main ambassador model
 * networking and parsing
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ambassador implements Parcelable {

    public int id;
    public String instagramId;
    public String instagramLink;
    public String type;
    public String name;
    public String image_url;
    public String headline;
    public String biography;
    public long createdOn;
    public String websiteLink;
    /**
     * Stored as an int flag; isActive treats any non-zero value as true, so 0 is the only inactive
     * value.
     */
    public int active;
    public String __key;
    public int isNew;
    public boolean isSelected;
    String tags;
    int followers;
    long lastPost;
    public int forceFollow;
    /**
     * Local follow state. It starts false, changes only through setIsFollowing, and is kept across
     * parceling.
     */
    private boolean isFollowing = false;

    public Ambassador() {
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBiography() {
        return biography;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public boolean isActive() {
        return active != 0;
    }

    /**
     * Returns the numeric id as text, so id 42 gives "42".
     */
    public String getId() {
        return String.valueOf(id);
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getKey() {
        return __key;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public String getTags() {
        return tags;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isNew() {
        return isNew != 0;
    }

    public int getFollowers() {
        return followers;
    }

    public long getLastPost() {
        return lastPost;
    }

    /**
     * Returns a boxed Boolean built from a comparison, so it is never null here.
     */
    public Boolean shouldForceFollow() {
        return forceFollow != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the Parcel layout. A new field must be added at the same position in
        // both this method and the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.instagramId);
        dest.writeString(this.instagramLink);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.image_url);
        dest.writeString(this.headline);
        dest.writeString(this.biography);
        dest.writeLong(this.createdOn);
        dest.writeString(this.websiteLink);
        dest.writeInt(this.active);
        dest.writeString(this.__key);
        dest.writeInt(this.isNew);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader counts any non-zero
        // byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowing ? (byte) 1 : (byte) 0);
        dest.writeString(this.tags);
        dest.writeInt(this.followers);
        dest.writeLong(this.lastPost);
        dest.writeInt(this.forceFollow);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; reading one out of place
     * would shift every later field.
     */
    protected Ambassador(Parcel in) {
        this.id = in.readInt();
        this.instagramId = in.readString();
        this.instagramLink = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.image_url = in.readString();
        this.headline = in.readString();
        this.biography = in.readString();
        this.createdOn = in.readLong();
        this.websiteLink = in.readString();
        this.active = in.readInt();
        this.__key = in.readString();
        this.isNew = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.isFollowing = in.readByte() != 0;
        this.tags = in.readString();
        this.followers = in.readInt();
        this.lastPost = in.readLong();
        this.forceFollow = in.readInt();
    }

    public static final Parcelable.Creator<Ambassador> CREATOR = new Parcelable.Creator<Ambassador>() {
        @Override
        public Ambassador createFromParcel(Parcel source) {
            return new Ambassador(source);
        }

        @Override
        public Ambassador[] newArray(int size) {
            return new Ambassador[size];
        }
    };
}
