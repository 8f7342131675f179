/*
 * Wraps one News object as a response payload and makes it Parcelable by delegating to the
 * parceling code in News.
 */
package com.draronia.zipt.ambassadors.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.ambassadors.models.News;
import com.draronia.zipt.extendables.BaseModelResponse;

public class NewsLikeData extends BaseModelResponse implements Parcelable {

    public News data;

    public NewsLikeData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a nested Parcelable, so the reader must call readParcelable with a class
        // loader that can find News.
        dest.writeParcelable(this.data, flags);
    }

    protected NewsLikeData(Parcel in) {
        this.data = in.readParcelable(News.class.getClassLoader());
    }

    /**
     * Rebuilds instances through the Parcel constructor; only the News payload is restored.
     */
    public static final Parcelable.Creator<NewsLikeData> CREATOR = new Parcelable.Creator<NewsLikeData>() {
        @Override
        public NewsLikeData createFromParcel(Parcel source) {
            return new NewsLikeData(source);
        }

        @Override
        public NewsLikeData[] newArray(int size) {
            return new NewsLikeData[size];
        }
    };
}
