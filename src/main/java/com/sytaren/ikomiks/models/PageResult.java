/*
 * Gson model of a single page, mapping id, chapter, image and order from the JSON keys of the same
 * names.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageResult {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("chapter")
    @Expose
    public int chapter;

    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("order")
    @Expose
    public int order;
}
