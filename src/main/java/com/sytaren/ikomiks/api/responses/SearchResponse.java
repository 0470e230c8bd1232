/*
 * Gson model of a search page: the total count, untyped next and previous values, and the Result
 * list, which stays null if the reply has no results key.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.Result;

import java.util.List;

public class SearchResponse {

    @SerializedName("count")
    @Expose
    public int count;
    @SerializedName("next")
    @Expose
    public Object next;
    @SerializedName("previous")
    @Expose
    public Object previous;
    @SerializedName("results")
    @Expose
    public List<Result> results = null;

}
