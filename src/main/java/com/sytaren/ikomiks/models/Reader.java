/*
 * Gson model pairing an id and a nested User with a birthday kept as the raw JSON string.
 */
package com.sytaren.ikomiks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reader  {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("user")
    @Expose
    public User user;
    @SerializedName("birthday")
    @Expose
    public String birthday;

}
