/*
 * Holds a contact's display name, id and lookup key, and packs them into a Parcel so they can
 * travel in an Intent.
 */
package com.elvalio.itelmobiledialer.databaseentry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The phone contact a number belongs to.
 */
public class PhoneLookupResult implements Parcelable {
	public String displayName;
	public long contactId;
	public String lookupKey;

	/**
	 * ContactDatabase.lookup fills the fields of an empty result.
	 */
	public PhoneLookupResult() {
	}

	/**
	 * The fields are read in the same order writeToParcel writes them, so changing the order in
	 * one place means changing it in the other.
	 */
	PhoneLookupResult(Parcel in) {
		displayName = in.readString();
		contactId = in.readLong();
		lookupKey = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeLong(contactId);
		dest.writeString(lookupKey);
	}

	public static final Creator<PhoneLookupResult> CREATOR = new Creator<PhoneLookupResult>() {
		@Override
		public PhoneLookupResult createFromParcel(Parcel in) {
			return new PhoneLookupResult(in);
		}

		@Override
		public PhoneLookupResult[] newArray(int size) {
			return new PhoneLookupResult[size];
		}
	};
}
