package ru.torlerel.app.api.response.dev;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Admin settings for the app: the API address and the promo 16 draws per country.
 */
public class VersionResponse {
    @SerializedName("data")
    public VersionData data;

    public static class VersionData {
        @SerializedName("api_url")
        public String api_url;
        @SerializedName("action_16")
        public List<Act16Item> action_16;
    }

    /**
     * The numbers come as text; the app parses them and keeps its defaults when they don't parse.
     */
    public static class Act16Item {
        @SerializedName("country_codes")
        public List<String> country_codes;
        @SerializedName("active")
        public Boolean active;
        @SerializedName("prize_fund")
        public String prize_fund;
        @SerializedName("count_prize_places")
        public String count_prize_places;
        @SerializedName("round_duration")
        public String round_duration;
        @SerializedName("currency")
        public String currency;
        @SerializedName("message")
        public String message;
        @SerializedName("banner_image")
        public String banner_image;
    }
}
