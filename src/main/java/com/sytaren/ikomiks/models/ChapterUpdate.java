/*
 * Carries a comic id and chapter id pair, both as strings, so it can travel inside Intents or
 * Bundles as a Parcelable.
 */
package com.sytaren.ikomiks.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterUpdate implements Parcelable {
    public String comic_id;
    public String chapter_id;

    public ChapterUpdate(String comic_id, String chapter_id) {
        this.comic_id = comic_id;
        this.chapter_id = chapter_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comic_id);
        dest.writeString(this.chapter_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, comic_id then chapter_id.
     * Changing one order without the other swaps the two fields.
     */
    protected ChapterUpdate(Parcel in) {
        this.comic_id = in.readString();
        this.chapter_id = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ChapterUpdate> CREATOR = new Parcelable.Creator<ChapterUpdate>() {
        @Override
        public ChapterUpdate createFromParcel(Parcel source) {
            return new ChapterUpdate(source);
        }

        @Override
        public ChapterUpdate[] newArray(int size) {
            return new ChapterUpdate[size];
        }
    };
}
