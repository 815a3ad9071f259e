package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

/**
 * The server's hash of the checked picks and the least bet, both needed to save them.
 */
public class TotoCheck2Response extends Base2Response {

    @SerializedName("data")
    public CheckData data;

    public static class CheckData {
        @SerializedName("hash")
        public String hash;
        @SerializedName("minbet")
        public Integer minbet;
    }
}
