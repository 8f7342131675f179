/*
 * Pairs a link with an integer count, parsed from JSON and parceled so it can sit inside a
 * question's typed list of counters.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewsCounter implements Parcelable {

    public String link;
    public int counter;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, link then counter, must match the Parcel constructor, which reads them back
        // in the same sequence.
        dest.writeString(this.link);
        dest.writeInt(this.counter);
    }

    public ViewsCounter() {
    }

    protected ViewsCounter(Parcel in) {
        this.link = in.readString();
        this.counter = in.readInt();
    }

    /**
     * Question passes this creator to createTypedArrayList to rebuild its viewsCounter list
     * element by element.
     */
    public static final Parcelable.Creator<ViewsCounter> CREATOR = new Parcelable.Creator<ViewsCounter>() {
        @Override
        public ViewsCounter createFromParcel(Parcel source) {
            return new ViewsCounter(source);
        }

        @Override
        public ViewsCounter[] newArray(int size) {
            return new ViewsCounter[size];
        }
    };
}
