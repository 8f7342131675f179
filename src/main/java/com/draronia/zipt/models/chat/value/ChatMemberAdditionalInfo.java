/*
 * Extra member details, an avatar string and a name, mapped from JSON and passed as a Parcelable.
 * Both strings are written and read in the same order, avatar then name, and ChatMemberHelper
 * rebuilds this object through CREATOR.
 */
package com.draronia.zipt.models.chat.value;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMemberAdditionalInfo implements Parcelable {
  public String avatar;
  public String name;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.avatar);
    dest.writeString(this.name);
  }

  /**
   * Empty constructor that Jackson uses before setting the public fields.
   */
  public ChatMemberAdditionalInfo() {
  }

  /**
   * Leaves name null. writeString accepts null, so a Parcel round trip keeps it null.
   */
  public ChatMemberAdditionalInfo(String avatar) {
    this.avatar = avatar;
  }

  protected ChatMemberAdditionalInfo(Parcel in) {
    this.avatar = in.readString();
    this.name = in.readString();
  }

  public static final Creator<ChatMemberAdditionalInfo> CREATOR = new Creator<ChatMemberAdditionalInfo>() {
    @Override
    public ChatMemberAdditionalInfo createFromParcel(Parcel source) {
      return new ChatMemberAdditionalInfo(source);
    }

    @Override
    public ChatMemberAdditionalInfo[] newArray(int size) {
      return new ChatMemberAdditionalInfo[size];
    }
  };
}
