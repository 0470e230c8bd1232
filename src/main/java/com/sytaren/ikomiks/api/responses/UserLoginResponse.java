package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.User;

/**
 * Login reply: the session token and its user; a refused login's body may carry only message
 * (set when the e-mail is not verified).
 */
public class UserLoginResponse {

    /**
     * Null in a refused login's body.
     */
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Public, unlike the other fields, so it is read without a getter.
     */
    @SerializedName("message")
    @Expose
    public String message;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
