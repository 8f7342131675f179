/*
 * Wraps a server response whose question list sits under data, and lets that list travel in a
 * parcel. Each Question is written and rebuilt by Question.CREATOR.
 */
package com.draronia.zipt.ambassadors.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.ambassadors.models.Question;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.ArrayList;

/**
 * Envelope whose payload is a list of Question items under the data key.
 */
public class QuestionsData extends BaseModelResponse implements Parcelable {

    public ArrayList<Question> data;

    public QuestionsData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data goes into the parcel; fields from BaseModelResponse are not written. A null
        // list comes back as null.
        dest.writeTypedList(this.data);
    }

    protected QuestionsData(Parcel in) {
        // Must read with Question.CREATOR, the counterpart of the per-item writes done by
        // writeTypedList.
        this.data = in.createTypedArrayList(Question.CREATOR);
    }

    public static final Parcelable.Creator<QuestionsData> CREATOR = new Parcelable.Creator<QuestionsData>() {
        @Override
        public QuestionsData createFromParcel(Parcel source) {
            return new QuestionsData(source);
        }

        @Override
        public QuestionsData[] newArray(int size) {
            return new QuestionsData[size];
        }
    };
}
