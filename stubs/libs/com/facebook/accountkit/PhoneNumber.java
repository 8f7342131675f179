// Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk; its dependencies are not served and the
// service is closed): a phone number split into country code and national number.
package com.facebook.accountkit;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /** The number in international form, e.g. "+447700900123". */
    @Override
    public String toString() {
        return "+" + countryCode.replaceAll("\\D", "") + phoneNumber;
    }
}
