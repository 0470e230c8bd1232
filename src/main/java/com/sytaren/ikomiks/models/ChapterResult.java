/*
 * Gson model of one chapter entry. Each public field maps to the JSON key named in its
 * SerializedName, and Expose marks every field for both reading and writing when Gson honors that
 * annotation.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChapterResult {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("cover_image")
    @Expose
    public String cover_image;
    @SerializedName("comic")
    @Expose
    public int comic;
    @SerializedName("order")
    @Expose
    public int order;

    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("datetime_published")
    @Expose
    public String datetimePublished;

    @SerializedName("has_downloaded")
    @Expose
    public boolean hasDownloaded;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("is_new")
    @Expose
    public boolean is_new;
}
