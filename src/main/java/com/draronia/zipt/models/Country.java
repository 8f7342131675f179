/*
 * Holds one country's name, ISO code and phone code as parsed from the countries string array, and
 * carries it between components through Parcelable.
 */
package com.draronia.zipt.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of R.array.countries_phone_iso, "name,ISO code,phone code", the phone code without
 * "+". Parcelable so a chosen country can travel in an intent.
 */
public class Country implements Parcelable {

    private String countryName;
    private String countryIsoCode;
    private String countryPhoneCode;

    public Country(String countryName, String countryIsoCode, String countryPhoneCode) {
        this.countryName = countryName;
        this.countryIsoCode = countryIsoCode;
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: name, ISO code, phone
        // code. Changing one means changing the other.
        dest.writeString(this.countryName);
        dest.writeString(this.countryIsoCode);
        dest.writeString(this.countryPhoneCode);
    }

    protected Country(Parcel in) {
        this.countryName = in.readString();
        this.countryIsoCode = in.readString();
        this.countryPhoneCode = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a Country, through the Parcel constructor,
     * and arrays of them.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
