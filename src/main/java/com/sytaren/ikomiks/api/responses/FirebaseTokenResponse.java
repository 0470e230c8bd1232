/*
 * Gson model of a stored device-token record: its numeric id, the token string, the device id and
 * the Reader it belongs to.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.Reader;

public class FirebaseTokenResponse {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("device_id")
    @Expose
    public String deviceId;
    @SerializedName("reader")
    @Expose
    public Reader reader;

}
