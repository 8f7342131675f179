/*
 * Wraps a server response whose news list sits under data, and lets that list travel in a parcel.
 * Each item is written and rebuilt through News's own Parcelable code.
 */
package com.draronia.zipt.ambassadors.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.ArrayList;

/**
 * Envelope whose payload is a list of News items under the data key.
 */
public class NewsData extends BaseModelResponse implements Parcelable {

    public ArrayList<News> data;

    public NewsData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list goes into the parcel. A null list is written as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(this.data);
    }

    protected NewsData(Parcel in) {
        // Must read with News.CREATOR, the counterpart of the per-item writes done by
        // writeTypedList.
        this.data = in.createTypedArrayList(News.CREATOR);
    }

    public static final Parcelable.Creator<NewsData> CREATOR = new Parcelable.Creator<NewsData>() {
        @Override
        public NewsData createFromParcel(Parcel source) {
            return new NewsData(source);
        }

        @Override
        public NewsData[] newArray(int size) {
            return new NewsData[size];
        }
    };
}
