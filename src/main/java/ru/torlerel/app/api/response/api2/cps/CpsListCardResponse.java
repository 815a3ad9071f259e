package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's saved cards: the masked number to show and the reference to withdraw to.
 */
public class CpsListCardResponse extends CpsResponse {
    @SerializedName("data")
    public List<Card> data;

    public static class Card {
        @SerializedName("card_masked")
        public String card_masked;
        @SerializedName("ref_id")
        public String ref_id;
    }
}
