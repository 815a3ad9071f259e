package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

/**
 * The payment page to open for the deposit.
 */
public class CpsInMoneyResponse extends CpsResponse {
    @SerializedName("data")
    public InMoneyData data;

    public static class InMoneyData {
        @SerializedName("redirect_url")
        public String redirect_url;
    }
}
