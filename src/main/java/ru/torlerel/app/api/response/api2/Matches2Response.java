/*
 * Gson model of a match list reply: "data" becomes one MatchSportItem, which holds its sport
 * fields and, under "it", the MatchItem list. MatchItem implements comparator interfaces for max
 * bet, title and date. Its sport_id, sport_name and champ_name have no JSON key and are filled
 * through setSport.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.torlerel.app.helpers.AlphabetComparator;
import ru.torlerel.app.helpers.DateComparator;
import ru.torlerel.app.helpers.PopularComparator;

public class Matches2Response extends Base2Response {

    public class MatchItem implements PopularComparator.IMaxBet, AlphabetComparator.ITitle, DateComparator.IDate {
        @SerializedName("id")
        public Long    id;

        @SerializedName("n")
        public String  name;

        @SerializedName("max")
        public Long maxbet;

        /**
         * Primitive int, so a missing "ms" reads as 0, not null.
         */
        @SerializedName("ms")
        public int     mstate;

        @SerializedName("t")
        public Long    timestamp;
        @SerializedName("t1")
        public Long    t1;
        @SerializedName("t2")
        public Long    t2;
        @SerializedName("b")
        public String  b;

        @SerializedName("bonus5_min_koef")
        public Float bonus5_min_koef;

        public String champ_name;
        public Long    sport_id;
        public String  sport_name;

        // collector stuff
        @SerializedName("freebet")
        public Boolean freebet;

        /**
         * Sets the three unmapped fields in one call, so the sport and champ context can be copied
         * from the enclosing group onto each match.
         */
        public void setSport(Long sid, String sn, String cn) {
            sport_id   = sid;
            sport_name = sn;
            champ_name = cn;
        }

        @Override
        public long getMaxBet() {
            // Unboxes maxbet, so a match without "max" throws NullPointerException when sorted by
            // max bet.
            return maxbet;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public long getDate() {
            // Unboxes timestamp, so a match without "t" throws NullPointerException when sorted by
            // date.
            return timestamp;
        }
    }
    public class MatchSportItem {
        @SerializedName("id")
        public Long id;

        @SerializedName("n")
        public String n; //INSTANT LIVE

        @SerializedName("sid")
        public Long sid;

        @SerializedName("so")
        public Long so;

        @SerializedName("sn")
        public String sn;

        @SerializedName("it")
        public ArrayList<MatchItem> it;
    }

    @SerializedName("data")
    public MatchSportItem data;
}
