/*
 * Parcels a price as a double followed by a string. Result can carry it this way, and a free
 * comic's missing price is carried as null.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Price of a paid comic; identifier is the store SKU that buys it.
 */
public class Price implements Parcelable {

    @SerializedName("price")
    @Expose
    public double price;
    @SerializedName("identifier")
    @Expose
    public String identifier;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads the double first and then the string. Adding a field means writing
        // and reading it at the same position on both sides.
        dest.writeDouble(price);
        dest.writeString(identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Price(Parcel in) {
        price = in.readDouble();
        identifier = in.readString();
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
