/*
 * Pairs a phone number string with its Country. Both fields are final, so the pair cannot change
 * after it is built, and the class has no setters.
 */
package com.draronia.zipt.models;

public class PhoneNumber {

    private final String phoneNumber;
    private final Country country;

    public PhoneNumber(String phoneNumber, Country country) {
        this.phoneNumber = phoneNumber;
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Country getCountry() {
        return country;
    }
}
