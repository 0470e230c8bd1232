/*
 * Carries the rating name across parcels as a single string. A null name is written and read back
 * as null.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Audience rating of a comic, e.g. "General Patronage".
 */
public class Classification implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Classification(Parcel in) {
        name = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object. newArray lets
     * typed arrays of ratings be made.
     */
    public static final Parcelable.Creator<Classification> CREATOR = new Parcelable.Creator<Classification>() {
        @Override
        public Classification createFromParcel(Parcel source) {
            return new Classification(source);
        }

        @Override
        public Classification[] newArray(int size) {
            return new Classification[size];
        }
    };
}
