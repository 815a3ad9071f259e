package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Payment methods under "data", keyed by the payment system. key is set by the app, never sent.
 */
public class PayList2Response extends Base2Response {

    @SerializedName("data")
    public HashMap<String, PayItem> data;

    public static class PayItem {
        public transient String key;

        @SerializedName("url")
        public String url;
        @SerializedName("img")
        public String img;
        @SerializedName("name")
        public String name;
        @SerializedName("min")
        public String min;
        @SerializedName("max")
        public String max;
        @SerializedName("tax")
        public String tax;
        @SerializedName("time")
        public String time;
    }
}
