/*
 * Gson model of one page of the chapter list: the total count, the page count, next and previous
 * values kept as untyped Object, and this page's ChapterResult items.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.ChapterResult;

import java.util.List;

public class FetchChapterResponse {
    @SerializedName("count")
    @Expose
    public int count;
    @SerializedName("total_pages")
    @Expose
    public int totalPages;
    @SerializedName("next")
    @Expose
    public Object next;
    @SerializedName("previous")
    @Expose
    public Object previous;
    @SerializedName("results")
    @Expose
    public List<ChapterResult> results = null;
}
