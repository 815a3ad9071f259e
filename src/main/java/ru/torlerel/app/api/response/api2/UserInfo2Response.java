package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

/**
 * The account fields, the same as in the login reply, under "data".
 */
public class UserInfo2Response extends Base2Response {

    @SerializedName("data")
    public Auth2Response.AuthDetail data;
}
