/*
 * The "data" array is deserialized into ChampsItem entries. Each entry implements three comparator
 * interfaces, so a list can be sorted by order, by max bet and state, or by title.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.torlerel.app.helpers.AlphabetComparator;
import ru.torlerel.app.helpers.OrderComparator;
import ru.torlerel.app.helpers.PopularStateComparator;

public class Champs2Response extends Base2Response {

    @SerializedName("data")
    public ArrayList<ChampsItem> champs;

    public static class ChampsItem implements OrderComparator.IOrder, PopularStateComparator.IMaxBetAndState, AlphabetComparator.ITitle {
        @SerializedName("id")
        public Long    id;

        @SerializedName("sn")
        public String sport_name;
        @SerializedName("n")
        public String  name;
        @SerializedName("top")
        public Integer top;
        @SerializedName("io")
        public Integer io;
        @SerializedName("sort")
        public Integer sort;
        @SerializedName("max")
        public Long maxbet;
        @SerializedName("co")
        public Integer count;

        @SerializedName("so")
        public Long    sport_order;

        @Override
        public int getOrder() {
            // Order comes from id cast to int, not from the sort field. Ids beyond int range wrap,
            // e.g. 4294967297 becomes 1. A missing id throws NullPointerException.
            return (int) id.longValue();
        }

        @Override
        public long getMaxBet() {
            // Unboxes maxbet, so a reply without "max" throws NullPointerException when a
            // comparator calls this.
            return maxbet;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public int getMatchState() {
            // Every champ reports the same state 1, so the state part of a comparison cannot tell
            // two champs apart.
            return 1;
        }
    }
}
