// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed).
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);
    void onError(AccountKitError error);
}
