package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

/**
 * The withdrawal's id and uid, which the SMS confirmation sends back.
 */
public class CpsOutMoneyResponse extends CpsResponse {
    @SerializedName("data")
    public OutMoneyData data;

    public static class OutMoneyData {
        @SerializedName("id")
        public String id;
        @SerializedName("uid")
        public String uid;
    }
}
