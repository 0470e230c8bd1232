/*
 * Generic reply body whose message and error strings Gson maps from same-named keys.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("message")
    public String message;
    @SerializedName("error")
    public String error;

}
