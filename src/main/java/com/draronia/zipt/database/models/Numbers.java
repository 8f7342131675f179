/*
 * Holds one stored phone number: its contact and number ids, type, number text, zipt flag,
 * timestamp, country codes and chat id. The fields are package-private so `Numbers$Adapter` in the
 * same package reads and writes them directly. The object is also `Parcelable`, and
 * `writeToParcel` and the `Parcel` constructor must handle the fields in identical order. The
 * `selected` flag lives only in memory. It is neither stored in the table nor written to a parcel.
 */
package com.draronia.zipt.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.extendables.BaseModelDatabase;

public class Numbers extends BaseModelDatabase implements Parcelable {

    /**
     * Rebuilds instances through the protected `Parcel` constructor.
     */
    public static final Creator<Numbers> CREATOR = new Creator<Numbers>() {
        @Override
        public Numbers createFromParcel(Parcel source) {
            return new Numbers(source);
        }

        @Override
        public Numbers[] newArray(int size) {
            return new Numbers[size];
        }
    };
    /**
     * Stays 0 until the adapter writes back the row id after an insert.
     */
    long id;
    long phoneContactId;
    long phoneNumberId;
    int numberType;
    String number;
    /**
     * Stored as an integer column. Only the exact value 1 means true, as `isZipt()` shows.
     */
    int isZipt;
    long timeStamp;
    String countryCode;
    String countryPhoneCode;
    long chatId;

    //Bellow isn't in the database (Non-Table)
    boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPhoneNumberId() {
        return phoneNumberId;
    }

    public void setPhoneNumberId(long phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Any value other than 1 gives false, including 2 or -1.
     */
    public boolean isZipt() {
        return isZipt == 1;
    }

    public int getIsZipt() {
        return isZipt;
    }

    public void setIsZipt(int isZipt) {
        this.isZipt = isZipt;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getPhoneContactId() {
        return phoneContactId;
    }

    public void setPhoneContactId(long phoneContactId) {
        this.phoneContactId = phoneContactId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The adapter's `newInstance` relies on this no-argument constructor.
     */
    public Numbers() {

    }

    /**
     * `chatId` and `selected` are not included in this text.
     */
    @Override
    public String toString() {
        return "Numbers{" +
                "id=" + id +
                ", phoneContactId=" + phoneContactId +
                ", phoneNumberId=" + phoneNumberId +
                ", numberType=" + numberType +
                ", number='" + number + '\'' +
                ", isZipt=" + isZipt +
                ", timeStamp=" + timeStamp +
                ", countryCode='" + countryCode + '\'' +
                ", countryPhoneCode='" + countryPhoneCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reads in `Numbers(Parcel)` exactly, or values land in the
     * wrong fields. `writeString` accepts null strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.phoneContactId);
        dest.writeLong(this.phoneNumberId);
        dest.writeInt(this.numberType);
        dest.writeString(this.number);
        dest.writeInt(this.isZipt);
        dest.writeLong(this.timeStamp);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryPhoneCode);
        dest.writeLong(this.chatId);
    }

    /**
     * Reads in the same order `writeToParcel` wrote. `selected` is not parcelled, so it is false
     * on the rebuilt object.
     */
    protected Numbers(Parcel in) {
        this.id = in.readLong();
        this.phoneContactId = in.readLong();
        this.phoneNumberId = in.readLong();
        this.numberType = in.readInt();
        this.number = in.readString();
        this.isZipt = in.readInt();
        this.timeStamp = in.readLong();
        this.countryCode = in.readString();
        this.countryPhoneCode = in.readString();
        this.chatId = in.readLong();
    }
}
