/*
 * Holds an account as Gson reads it and passes it on through parcels. Its fields are private with
 * getters only, so code elsewhere reads a user but cannot change one. Gson sets the fields by
 * reflection, and any key missing from the JSON leaves its field at the Java default.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Account of a reader or an author, as the API returns it.
 */
public class User implements Parcelable {

    /**
     * An id absent from the JSON stays 0 because the field is an int.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, username, first name, last name, email. The constructor reads in
        // exactly this order, and Author relies on it through readParcelable.
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected, so only CREATOR builds users from a parcel.
     */
    protected User(Parcel in) {
        id = in.readInt();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
