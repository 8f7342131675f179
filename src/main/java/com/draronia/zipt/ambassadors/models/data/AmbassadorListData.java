/*
 * Wraps a list of ambassadors as a response payload and parcels it as a typed list rebuilt through
 * Ambassador.CREATOR.
 */
package com.draronia.zipt.ambassadors.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.ArrayList;

public class AmbassadorListData extends BaseModelResponse implements Parcelable {

    public ArrayList<Ambassador> data;

    public AmbassadorListData() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through here.
     */
    public AmbassadorListData(ArrayList<Ambassador> data){
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written. Nothing from BaseModelResponse goes into the Parcel, so only
        // the list survives a round trip.
        dest.writeTypedList(this.data);
    }

    protected AmbassadorListData(Parcel in) {
        this.data = in.createTypedArrayList(Ambassador.CREATOR);
    }

    public static final Parcelable.Creator<AmbassadorListData> CREATOR = new Parcelable.Creator<AmbassadorListData>() {
        @Override
        public AmbassadorListData createFromParcel(Parcel source) {
            return new AmbassadorListData(source);
        }

        @Override
        public AmbassadorListData[] newArray(int size) {
            return new AmbassadorListData[size];
        }
    };
}
