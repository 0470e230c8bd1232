/*
 * Wraps a Data_ payload together with a Signature and writes itself out as JSON through toString.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {


    @SerializedName("data")
    @Expose
    public Data_ data;
    @SerializedName("signature")
    @Expose
    public Signature signature;


    /**
     * Always attaches a fresh Signature, which has no fields and so serializes as an empty object.
     */
    public Data(Data_ data){
        this.data = data;
        signature = new Signature();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
