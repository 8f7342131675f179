package com.elvalio.itelmobiledialer.databaseentry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call of a number's history: when (ms), how long (seconds) and its type (ContactDatabase CALL_*, the
 * values of CallLog.Calls).
 */
public class TimeEntry implements Parcelable {
	public long time;
	public long duration;
	public int type;

	public TimeEntry(long date, long duration, int type) {
		this.time = date;
		this.duration = duration;
		this.type = type;
	}

	TimeEntry(Parcel in) {
		time = in.readLong();
		duration = in.readLong();
		type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeLong(duration);
		dest.writeInt(type);
	}

	public static final Creator<TimeEntry> CREATOR = new Creator<TimeEntry>() {
		@Override
		public TimeEntry createFromParcel(Parcel in) {
			return new TimeEntry(in);
		}

		@Override
		public TimeEntry[] newArray(int size) {
			return new TimeEntry[size];
		}
	};
}
