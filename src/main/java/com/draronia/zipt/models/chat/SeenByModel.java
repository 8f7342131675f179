/*
 * Records a UserChat together with a long value under at, and can travel through an Android Parcel
 * as an element of MessageHelper's seenBy list.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class SeenByModel implements Parcelable {

    public long at;
    public UserChat user;

    @Override
    public String toString() {
        return "SeenByModel{" +
                "at=" + at +
                ", user=" + user +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the long and then the user; the Parcel constructor reads them back in the
        // same order, and a null user comes back as null.
        dest.writeLong(this.at);
        dest.writeParcelable(this.user, 0);
    }

    public SeenByModel() {
    }

    protected SeenByModel(Parcel in) {
        this.at = in.readLong();
        this.user = in.readParcelable(UserChat.class.getClassLoader());
    }

    /**
     * MessageHelper's createTypedArrayList uses this creator to rebuild each seenBy entry, so it
     * must stay public and static under this name.
     */
    public static final Parcelable.Creator<SeenByModel> CREATOR = new Parcelable.Creator<SeenByModel>() {
        @Override
        public SeenByModel createFromParcel(Parcel source) {
            return new SeenByModel(source);
        }

        @Override
        public SeenByModel[] newArray(int size) {
            return new SeenByModel[size];
        }
    };
}
