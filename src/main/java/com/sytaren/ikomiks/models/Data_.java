package com.sytaren.ikomiks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Purchase data as the store writes it (camelCase keys); sent back to the server inside Data.
 */
public class Data_ {

    /**
     * Each key must match the store JSON exactly; with a renamed key the value stays null after
     * parsing.
     */
    @SerializedName("orderId")
    @Expose
    public String orderId;
    @SerializedName("packageName")
    @Expose
    public String packageName;
    @SerializedName("productId")
    @Expose
    public String productId;
    @SerializedName("purchaseTime")
    @Expose
    public long purchaseTime;
    /**
     * 0 = purchased.
     */
    @SerializedName("purchaseState")
    @Expose
    public int purchaseState;
    /**
     * A missing key leaves this field null; the long and int fields stay 0 instead.
     */
    @SerializedName("purchaseToken")
    @Expose
    public String purchaseToken;
}
