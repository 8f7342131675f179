// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE, EMAIL
}
