package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytaren.ikomiks.models.User;

import java.util.List;

/**
 * Sign-up reply: the new user; a refusal's body instead lists the messages for each refused
 * field, and the lists stay null for fields that passed.
 */
public class NewUserResponse {

    /**
     * Null in a refusal's body.
     */
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Each list holds the server's messages for that field; the list is null when the field
     * passed.
     */
    @SerializedName("username")
    @Expose
    private List<String> username;
    @SerializedName("password2")
    @Expose
    private List<String> password2;
    @SerializedName("email")
    @Expose
    private List<String> email;

    public User getUser() {
        return user;
    }

    public List<String> getUsername() {
        return username;
    }

    public List<String> getPassword2() {
        return password2;
    }

    public List<String> getEmail() {
        return email;
    }
}
