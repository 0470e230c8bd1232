/*
 * Gson model of one page of chapter pages: the total count, the page count, next as a String,
 * previous as an untyped Object, and the PageResult items.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.PageResult;

import java.util.List;

public class FetchPagesResponse {
    @SerializedName("count")
    @Expose
    public int count;
    @SerializedName("total_pages")
    @Expose
    public int totalPages;
    @SerializedName("next")
    @Expose
    public String next;
    @SerializedName("previous")
    @Expose
    public Object previous;
    @SerializedName("results")
    @Expose
    public List<PageResult> results = null;

}
