package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

/**
 * "data" is an HTML fragment shown in the bet games page.
 */
public class BetGames2Response extends Base2Response {

    @SerializedName("data")
    public String data;
}
