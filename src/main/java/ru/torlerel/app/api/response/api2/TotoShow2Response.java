package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The current toto draw under "data": its number, pool, jackpot, fund and matches.
 */
public class TotoShow2Response extends Base2Response {

    @SerializedName("data")
    public TotoData data;

    public static class TotoData {
        @SerializedName("toto_num")
        public long toto_num;
        @SerializedName("toto_pool")
        public Double toto_pool;
        @SerializedName("toto_jack")
        public Double toto_jack;
        @SerializedName("toto_fund")
        public Double toto_fund;
        @SerializedName("data")
        public ArrayList<TotoListItem> data;
    }

    /**
     * A match of the draw with up to three outcomes. selectedOdds is the user's pick, never sent.
     */
    public static class TotoListItem {
        @SerializedName("id")
        public Long id;
        @SerializedName("timestamp")
        public Long timestamp;
        @SerializedName("matchName")
        public String matchName;
        @SerializedName("champName")
        public String champName;
        @SerializedName("odds")
        public ArrayList<TotoOdd> odds;

        public transient ArrayList<TotoOdd> selectedOdds;
    }

    /**
     * An outcome; equal when it is the same event of the same group, so a pick survives a reload.
     */
    public static class TotoOdd {
        @SerializedName("evname")
        public String evname;
        @SerializedName("percent")
        public Double percent;
        @SerializedName("odd")
        public Double odd;
        @SerializedName("minid")
        public Long minid;
        @SerializedName("eventid")
        public Long eventid;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TotoOdd)) return false;
            TotoOdd other = (TotoOdd) o;
            return java.util.Objects.equals(minid, other.minid) && java.util.Objects.equals(eventid, other.eventid);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(minid, eventid);
        }
    }
}
