/*
 * Parcels a genre as two strings: its name, then its cover URL.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Genre with the URL of its cover image.
 */
public class Genre implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("image")
    @Expose
    public String image;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order. Swapping the two reads would not
        // fail; it would silently exchange name and image.
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Genre(Parcel in) {
        name = in.readString();
        image = in.readString();
    }

    /**
     * CREATOR is what createTypedArrayList uses to rebuild Result's genre list, so it must stay
     * public and static.
     */
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
