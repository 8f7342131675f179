/*
 * Holds one user profile row as a DBFlow model that Me$Adapter persists, and that can be written
 * to and rebuilt from an Android Parcel. Besides plain getters and setters, a few accessors
 * normalise stored values: the photo path gets a file scheme, phone numbers can have characters
 * stripped, and an empty balance reads as "0". Inserting or updating also runs checkBalanceAlert.
 * That method compares the balance with the top-up alert amount and sends a local broadcast, using
 * two shared-preference entries to limit how often.
 */
package com.draronia.zipt.database.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.extendables.BaseModelDatabase;

public class Me extends BaseModelDatabase implements Parcelable {

    /**
     * Package-private so that Me$Adapter and Me$Container, in the same package, can set it
     * directly. It stays 0 until a generated id is stored, and that is what Me$Adapter.exists
     * tests.
     */
    long id;

    String name;

    String email;

    String userPhotoPath;

    String webPhotoUrl;

    String myCountryPhoneCode;

    String myPhoneNumber;

    int isTopUpOn;

    int topUpAlertAmount;

    long timeStamp;

    long dateOfBirthTimestamp;

    String nationality;

    String pushToken;

    String chatToken;

    /**
     * Kept as text; getBalance and checkBalanceAlert parse it as a double, so it must hold a
     * number string or be null or empty.
     */
    String balance;

    String ambassadors;

    String gender;

    String registrationTimestamp;

    public Me() {
        // do nothing
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserPhotoFilePath() {

        return (!TextUtils.isEmpty(userPhotoPath)) ? "file://" + userPhotoPath : null;

    }

    public void setUserPhotoRawPath(String userPhotoUri) {

        this.userPhotoPath = userPhotoUri;
    }

    public String getUserPhotoRawPath() {
        return userPhotoPath;
    }

    public String getWebPhotoUrl() {
        return webPhotoUrl;
    }

    public void setWebPhotoUrl(String webPhotoUrl) {
        this.webPhotoUrl = webPhotoUrl;
    }

    public String getMyCountryPhoneCode() {
        return myCountryPhoneCode;
    }

    public String getMyCountryPhoneCodeDigitsOnly() {
        // Removes every run of non-digits, so "+44" gives "44". Throws NullPointerException if the
        // code was never set.
        return myCountryPhoneCode.replaceAll("\\D+", "");
    }

    public void setMyCountryPhoneCode(String myCountryPhoneCode) {
        this.myCountryPhoneCode = myCountryPhoneCode;
    }

    public String getMyPhoneNumberWebSocket() {
        // Applies the same stripping to the phone number, so "+1 555-0100" gives "15550100". Also
        // throws NullPointerException when the number is null.
        return myPhoneNumber.replaceAll("\\D+", "");
    }

    public String getMyPhoneNumber() {
        return myPhoneNumber;
    }

    public String getMyPhoneNumberDigitsOnly() {
        // Removes only "+" signs, so "+1 555-0100" becomes "1 555-0100". Null and empty numbers
        // are returned unchanged.
        return !TextUtils.isEmpty(myPhoneNumber) ? myPhoneNumber.replace("+", "") : myPhoneNumber;
    }

    public void setMyPhoneNumber(String myPhoneNumber) {
        this.myPhoneNumber = myPhoneNumber;
    }

    public void setMyGender(String myGender) {
        this.gender = myGender;
    }

    public String getMyGender() {
        return gender;
    }

    public boolean getIsTopUpOn() {
        // Only the value 1 reads as true; 0, 2 or -1 all read as false.
        return isTopUpOn == 1;
    }

    public void setIsTopUpOn(int isTopUpOn) {
        this.isTopUpOn = isTopUpOn;
    }

    public int getTopUpAlertAmount() {
        return topUpAlertAmount;
    }

    public void setTopUpAlertAmount(int topUpAlertAmount) {
        this.topUpAlertAmount = topUpAlertAmount;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public long getDateOfBirthTimestamp() {
        return dateOfBirthTimestamp;
    }

    public void setDateOfBirthTimestamp(long dateOfBirthTimestamp) {
        this.dateOfBirthTimestamp = dateOfBirthTimestamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getBalance() {
        // Null or empty reads as "0", which keeps Double.parseDouble in checkBalanceAlert from
        // failing on a balance that was never set. Any other non-numeric text still throws
        // NumberFormatException there.
        return TextUtils.isEmpty(balance) ? "0" : balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }

    public String getAmbassadors() {
        return ambassadors;
    }

    public void setAmbassadors(String ambassadors) {
        this.ambassadors = ambassadors;
    }

    public String getRegistrationTimestamp() {
        return registrationTimestamp;
    }

    public void setRegistrationTimestamp(String registrationTimestamp) {
        this.registrationTimestamp = registrationTimestamp;
    }

    @Override
    public void save() {
        // Unlike insert and update, this does not run checkBalanceAlert after writing.
        super.save();
    }

    @Override
    public void update() {
        super.update();
        checkBalanceAlert();
    }

    @Override
    public void insert() {
        super.insert();
        checkBalanceAlert();
    }

    /**
     * Sends the "AlertForMinBalanceOnAccount" local broadcast when the balance is below
     * topUpAlertAmount and either the "AlertBalanceSeen" flag is false or more than a week has
     * passed since the stored alert time. A balance at or above the threshold resets the flag to
     * false. This method only reads the timestamp and never sets the flag to true. Example: with a
     * threshold of 5, a balance of "3.5" and the flag false, the broadcast is sent; a balance of
     * "5" clears the flag.
     */
    public void checkBalanceAlert() {
        //Check balance
        double minimumOnWallet = getTopUpAlertAmount();
        double balance = Double.parseDouble(getBalance());
        Long timestampSinceLastAlertTriggered = 0L;
        // A stored value of -1 is treated as no timestamp, so the timestamp stays 0 and the
        // difference becomes the full current time, far beyond a week.
        if(ZiptApp.getSharedPreferences().getCustomLong("Alert balance last timestamp") != -1) {
            timestampSinceLastAlertTriggered = ZiptApp.getSharedPreferences().getCustomLong("Alert balance last timestamp");
        }
        Long currentPointTime = System.currentTimeMillis();
        Long difference = currentPointTime - timestampSinceLastAlertTriggered;
        // 1000*60*60*24*7 is 604,800,000 ms, computed in int arithmetic. It fits below the int
        // limit of 2,147,483,647 before being boxed to Long.
        Long oneWeek = new Long(1000*60*60*24*7);

        //Alert if the balance alert has not been seen yet
        if (balance < minimumOnWallet && !ZiptApp.getSharedPreferences().getCustomBoolean("AlertBalanceSeen")) {
            LocalBroadcastManager.getInstance(ZiptApp.getAppContext()).sendBroadcast(new Intent("AlertForMinBalanceOnAccount"));
        }
        //Allow balance alert if it has been over a week after the last triggered alert
        else if (balance < minimumOnWallet && ZiptApp.getSharedPreferences().getCustomBoolean("AlertBalanceSeen") && difference > oneWeek) {
            LocalBroadcastManager.getInstance(ZiptApp.getAppContext()).sendBroadcast(new Intent("AlertForMinBalanceOnAccount"));
        }
        else if (balance >= minimumOnWallet) {
            ZiptApp.getSharedPreferences().setCustomBoolean("AlertBalanceSeen", false);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Me(Parcel) field by field, because a Parcel
        // is read back in sequence without field names.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.userPhotoPath);
        dest.writeString(this.webPhotoUrl);
        dest.writeString(this.myCountryPhoneCode);
        dest.writeString(this.myPhoneNumber);
        dest.writeInt(this.isTopUpOn);
        dest.writeInt(this.topUpAlertAmount);
        dest.writeLong(this.timeStamp);
        dest.writeLong(this.dateOfBirthTimestamp);
        dest.writeString(this.nationality);
        dest.writeString(this.pushToken);
        dest.writeString(this.chatToken);
        dest.writeString(this.balance);
        dest.writeString(this.ambassadors);
        dest.writeString(this.gender);
        dest.writeString(this.registrationTimestamp);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing one order without the other
     * shifts every later field.
     */
    protected Me(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.email = in.readString();
        this.userPhotoPath = in.readString();
        this.webPhotoUrl = in.readString();
        this.myCountryPhoneCode = in.readString();
        this.myPhoneNumber = in.readString();
        this.isTopUpOn = in.readInt();
        this.topUpAlertAmount = in.readInt();
        this.timeStamp = in.readLong();
        this.dateOfBirthTimestamp = in.readLong();
        this.nationality = in.readString();
        this.pushToken = in.readString();
        this.chatToken = in.readString();
        this.balance = in.readString();
        this.ambassadors = in.readString();
        this.gender = in.readString();
        this.registrationTimestamp = in.readString();
    }

    /**
     * Lets Parcel-based APIs rebuild a Me through the protected Me(Parcel) constructor and
     * allocate typed arrays of Me.
     */
    public static final Parcelable.Creator<Me> CREATOR = new Parcelable.Creator<Me>() {
        @Override
        public Me createFromParcel(Parcel source) {
            return new Me(source);
        }

        @Override
        public Me[] newArray(int size) {
            return new Me[size];
        }
    };
}
