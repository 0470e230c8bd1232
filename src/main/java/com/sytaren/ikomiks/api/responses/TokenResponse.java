package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the session check: the token that is still live.
 */
public class TokenResponse {

    /**
     * Null if the reply has no token key.
     */
    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
