// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed): the outcome that AccountKitActivity hands back; without a token the sign-in was cancelled.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in.readString());
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };

    private final String token;

    public AccountKitLoginResult(String token) {
        this.token = token;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return token == null;
    }

    public AccessToken getAccessToken() {
        return token != null ? new AccessToken(token) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }
}
