// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed): the error of a failed call.
package com.facebook.accountkit;

public class AccountKitError {
}
