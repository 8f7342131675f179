// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed): sign-in. The account is the one that AccountKitActivity last verified.
package com.facebook.accountkit;

import android.content.Context;

public class AccountKit {
    private static Account currentAccount;

    public static void initialize(Context context) {}

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError());
        }
    }

    /** Called by AccountKitActivity once it has taken the number as verified. */
    public static void setCurrentAccount(Account account) {
        currentAccount = account;
    }
}
