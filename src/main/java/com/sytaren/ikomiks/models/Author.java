/*
 * Wraps the account behind a comic so that it can travel inside a parcelled Result. The parcel
 * holds only the nested User. writeParcelable records its class along with it, so readParcelable
 * can rebuild it, and a null user comes back as null.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Author of a comic: the user account behind it.
 */
public class Author implements Parcelable {

    @SerializedName("user")
    @Expose
    public User user;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Author(Parcel in) {
        // User's class loader is passed so the nested class can be found when the parcel is read
        // in another process.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
