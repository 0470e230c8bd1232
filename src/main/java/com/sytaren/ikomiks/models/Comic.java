/*
 * Gson model of a comic with nested Author and Genre models, using the keys given in the
 * SerializedName annotations.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Comic {

    @Expose
    @SerializedName("id")

    public int id;
    @Expose
    @SerializedName("title")

    public String title;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("image")
    public String image;
    @Expose
    @SerializedName("author")
    public Author author;
    @Expose
    @SerializedName("average_rating")
    public int averageRating;
    /**
     * Stays null when the JSON has no genres key, so callers must check before iterating.
     */
    @Expose
    @SerializedName("genres")
    public List<Genre> genres = null;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Builds a comic known only by id; every other field keeps its default of null or zero.
     */
    public Comic(int id) {
        this.id = id;
    }
}
