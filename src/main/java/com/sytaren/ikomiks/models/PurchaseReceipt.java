/*
 * Purchase payload made of a platform, a price and a Data wrapper, which toString turns into JSON
 * through Gson.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseReceipt {

    @SerializedName("platform")
    @Expose
    public int platform;
    @SerializedName("price")
    @Expose
    public int price;
    @SerializedName("data")
    @Expose
    public Data data;


    /**
     * platform is not set here and stays 0 unless it is assigned afterward.
     */
    public PurchaseReceipt(int price, Data data) {
        this.price = price;
        this.data = data;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
