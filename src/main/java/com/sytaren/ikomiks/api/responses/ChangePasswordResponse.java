/*
 * Gson model of a password-change reply: two string lists, read from the "old_password" and
 * "new_password2" keys.
 */
package com.sytaren.ikomiks.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangePasswordResponse {
    @SerializedName("old_password")
    @Expose
    public List<String> oldPassword = null;
    @SerializedName("new_password2")
    @Expose
    public List<String> newPassword2 = null;
}
