package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

/**
 * The new login and the server's message for the user.
 */
public class Registration2Response extends Base2Response {

    @SerializedName("data")
    public RegData data;

    public static class RegData {
        @SerializedName("l")
        public String l;
        @SerializedName("messages")
        public String messages;
    }
}
