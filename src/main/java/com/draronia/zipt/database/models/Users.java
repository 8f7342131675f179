/*
 * Holds one contact row along with two values that live only in memory: the lazily loaded list of
 * its Numbers rows and a selection flag. The column fields are package-private so the DBFlow
 * adapter in the same package can read and write them. The rest of the app goes through the
 * accessors, some of which convert stored values such as the 0/1 favored flag and the raw photo
 * path. As a Parcelable it carries the column fields and any numbers already loaded, but not the
 * selection flag.
 */
package com.draronia.zipt.database.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.extendables.BaseModelDatabase;

import java.util.List;

/**
 * One phone-book contact in the Users table. Its numbers live in the Numbers table and are joined
 * by phoneContactId. The numbers list and the selected flag are not columns.
 */
public class Users extends BaseModelDatabase implements Parcelable {

    long id;
    long phoneContactId;
    String name;
    long timeStamp;
    String colorHex;
    String webPhotoUrl;
    String userPhotoPath;
    /**
     * Stored as an int; setFavored writes only 0 or 1, and isFavored treats only 1 as true.
     */
    int favored;
    /**
     * 0 = phone-book contact only, 1 = also a Zipt user.
     */
    int ziptType;
    long chatId;
    long userWebId;

    //Bellow isn't in the database (Non-Table)
    private List<Numbers> numbers;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel always starts unselected.
     */
    private boolean selected;

    public Users() {
    }

    /**
     * Copy that the contacts list can select and filter without touching the original; the numbers
     * list is shared.
     */
    public Users(Users user) {
        this.id = user.id;
        this.phoneContactId = user.phoneContactId;
        this.name = user.name;
        this.timeStamp = user.timeStamp;
        this.colorHex = user.colorHex;
        this.webPhotoUrl = user.webPhotoUrl;
        this.userPhotoPath = user.userPhotoPath;
        this.favored = user.favored;
        this.ziptType = user.ziptType;
        this.chatId = user.chatId;
        this.userWebId = user.userWebId;
        this.numbers = user.numbers;
        this.selected = user.selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPhoneContactId() {
        return phoneContactId;
    }

    public void setPhoneContactId(long phoneContactId) {
        this.phoneContactId = phoneContactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public String getWebPhotoUrl() {
        return webPhotoUrl;
    }

    public void setWebPhotoUrl(String webPhotoUrl) {
        this.webPhotoUrl = webPhotoUrl;
    }

    public String getUserPhotoFilePath() {
        return (!TextUtils.isEmpty(userPhotoPath)) ? "file://" + userPhotoPath : null;
    }

    /**
     * The path exactly as saved in the column, without the prefix.
     */
    public String getUserPhotoRawPath() {
        return userPhotoPath;
    }

    public void setUserPhotoRawPath(String userPhotoPath) {
        this.userPhotoPath = userPhotoPath;
    }

    public boolean isFavored() {
        return favored == 1;
    }

    public void setFavored(boolean favored) {
        this.favored = favored ? 1 : 0;
    }

    public int getZiptType() {
        return ziptType;
    }

    public void setZiptType(int ziptType) {
        this.ziptType = ziptType;
    }

    /**
     * Any nonzero type counts, not just 1.
     */
    public boolean isZipt() {
        return ziptType != 0;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    /**
     * Loaded from the Numbers table on first use when nothing was set, the same way Chat loads its
     * members.
     */
    public List<Numbers> getNumbers() {
        // Only a null list triggers the query, so a non-null list set through setNumbers or read
        // from a parcel is returned as is with no query. Once loaded, the result stays cached
        // until setNumbers replaces it.
        if (numbers == null) {
            numbers = new Select().from(Numbers.class)
                    .where(Condition.column(Numbers$Table.PHONECONTACTID).eq(phoneContactId))
                    .queryList();
        }
        return numbers;
    }

    public void setNumbers(List<Numbers> numbers) {
        this.numbers = numbers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The name is what the contacts completion view shows as token text.
     */
    @Override
    public String toString() {
        // A null name becomes an empty string, so callers never get null.
        return name != null ? name : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order, so adding or moving a field means changing both. A null numbers list is written as a
     * null marker and comes back as null, which makes getNumbers query again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.phoneContactId);
        dest.writeString(this.name);
        dest.writeLong(this.timeStamp);
        dest.writeString(this.colorHex);
        dest.writeString(this.webPhotoUrl);
        dest.writeString(this.userPhotoPath);
        dest.writeInt(this.favored);
        dest.writeInt(this.ziptType);
        dest.writeLong(this.chatId);
        dest.writeLong(this.userWebId);
        dest.writeTypedList(this.numbers);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; selected is not read and stays false.
     */
    protected Users(Parcel in) {
        this.id = in.readLong();
        this.phoneContactId = in.readLong();
        this.name = in.readString();
        this.timeStamp = in.readLong();
        this.colorHex = in.readString();
        this.webPhotoUrl = in.readString();
        this.userPhotoPath = in.readString();
        this.favored = in.readInt();
        this.ziptType = in.readInt();
        this.chatId = in.readLong();
        this.userWebId = in.readLong();
        this.numbers = in.createTypedArrayList(Numbers.CREATOR);
    }

    public static final Creator<Users> CREATOR = new Creator<Users>() {
        @Override
        public Users createFromParcel(Parcel source) {
            return new Users(source);
        }

        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }
    };
}
