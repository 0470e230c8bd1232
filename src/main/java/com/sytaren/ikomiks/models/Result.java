/*
 * Gson fills a Result from the API's JSON, and writeToParcel and the Parcel constructor copy it
 * field by field between screens. The nested author, price, genres and classification parcel
 * themselves.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A comic as search, lists and detail return it, with the caller's subscription and rating state;
 * parcelable whole, so lists can hand it to the detail screen.
 */
public class Result implements Parcelable {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("thumbnail_image")
    @Expose
    public String thumbnail_image;
    @SerializedName("author")
    @Expose
    public Author author;
    @SerializedName("average_rating")
    @Expose
    public double averageRating;
    @SerializedName("has_subscribed")
    @Expose
    public boolean hasSubscribed;
    @SerializedName("has_rated")
    @Expose
    public boolean hasRated;
    /**
     * Null for a free comic.
     */
    @SerializedName("price")
    @Expose
    public Price price;
    @SerializedName("genres")
    @Expose
    public ArrayList<Genre> genres;
    @SerializedName("datetime_published")
    @Expose
    public Date datetime_published;
    @SerializedName("classification")
    @Expose
    public Classification classification;
    /**
     * Number of chapters the user has not read yet (updates list).
     */
    @SerializedName("update_count")
    @Expose
    public int update_count;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(thumbnail_image);
        dest.writeParcelable(author, flags);
        dest.writeDouble(averageRating);
        // Parcel has no boolean writer here, so each flag is written as 1 or 0 and read back as
        // "not 0".
        dest.writeInt(hasSubscribed ? 1 : 0);
        dest.writeInt(hasRated ? 1 : 0);
        // writeParcelable marks a null price, so a free comic reads back with price null rather
        // than a zero price.
        dest.writeParcelable(price, flags);
        // A null genre list is written as a -1 count, and createTypedArrayList turns that back
        // into null rather than an empty list.
        dest.writeTypedList(genres);
        // -1 stands for no date
        dest.writeLong(datetime_published != null ? datetime_published.getTime() : -1);
        dest.writeParcelable(classification, flags);
        dest.writeInt(update_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Result(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        thumbnail_image = in.readString();
        // Each nested object needs its own class's loader so readParcelable can find the class.
        author = in.readParcelable(Author.class.getClassLoader());
        averageRating = in.readDouble();
        hasSubscribed = in.readInt() != 0;
        hasRated = in.readInt() != 0;
        price = in.readParcelable(Price.class.getClassLoader());
        // Genre.CREATOR rebuilds each element; it matches the writeTypedList call on the write
        // side.
        genres = in.createTypedArrayList(Genre.CREATOR);
        long time = in.readLong();
        // A time other than -1 is rebuilt as the same instant, for example 0 gives the epoch
        // itself.
        datetime_published = time == -1 ? null : new Date(time);
        classification = in.readParcelable(Classification.class.getClassLoader());
        update_count = in.readInt();
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
