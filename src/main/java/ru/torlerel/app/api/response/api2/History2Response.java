/*
 * Gson model of a bet history reply: "data" becomes HistoryData, a total count plus bet_list. Each
 * HistoryBetItem carries its own fields, a list of HistoryEvent legs and an optional Promo16
 * block. All three nested types are non-static inner classes, so creating one by hand needs an
 * enclosing History2Response. Bet items compare equal by bet_id alone, which lets list lookups
 * match a bet from a fresh reply against one already held.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class History2Response extends Base2Response {

    public class HistoryData {
        @SerializedName("count")
        public Integer                   count;
        @SerializedName("bet_list")
        public ArrayList<HistoryBetItem> bet_list;
    }

    @SerializedName("data")
    public HistoryData data;

    public class HistoryBetItem implements Serializable {
        @SerializedName("bet_id")
        public Integer           bet_id;
        @SerializedName("dt")
        public String            dt; // date
        @SerializedName("dttm")
        public Long              dttm; // timestamp
        /**
         * BigDecimal keeps the stake amount as an exact decimal. The cashout sums further down
         * arrive as plain Strings and still need parsing.
         */
        @SerializedName("total_bet")
        public BigDecimal        total_bet;
        @SerializedName("gbi")
        public Integer           gbi; // отображаемый номер
        @SerializedName("mix")
        public Integer           mix; // 1 for system coupon
        /**
         * A plain Boolean. The integer flags below mark the kind of virtual sport with 1.
         */
        @SerializedName("virtual")
        public Boolean           virtual;
        @SerializedName("vdr")
        public Integer           vdr;  // 1 for VDR
        @SerializedName("vfl")
        public Integer           vfl;  // 1 for soccer
        @SerializedName("vto")
        public Integer           vto;
        @SerializedName("vbl")
        public Integer           vbl;  // 1 for basketball
        @SerializedName("vhc")
        public Integer           vhc;  // 1 for hockey
        @SerializedName("vbox")
        public Integer           vbox; // 1 for boxing
        @SerializedName("cardnumber")
        public String            cardnumber;

        // for live coupon
        @SerializedName("final_odd")
        public String            final_odd;

        // for system coupon
        @SerializedName("results")
        public ArrayList<Integer> results;      // статусы внутренних ставок
        @SerializedName("sys_size")
        public Integer           sys_size;
        @SerializedName("sys_size_text")
        public String            sys_size_text;
        @SerializedName("sys_combi")
        public Integer           sys_combi;
        @SerializedName("sys_count")
        public Integer           sys_count;

        // cashout
        @SerializedName("pay_sum")
        public String            pay_sum;
        @SerializedName("cashout_amount")
        public String            cashout_amount;
        @SerializedName("calc_cashout_sum")
        public String            calc_cashout_sum;
        @SerializedName("co_time")
        public String            co_time;
        @SerializedName("cashout_allowed")
        public Boolean cashout_allowed;

        @SerializedName("result")
        public Integer           result;      // статус ставки
        @SerializedName("result_text")
        public String            result_text; // статус ставки текстом

        @SerializedName("events")
        public ArrayList<HistoryEvent> events;
        public Boolean expanded;

        @SerializedName("bonus_exp")
        public String            bonus_exp;

        @SerializedName("act16")
        public Promo16            act16;

        @SerializedName("bonus")
        public String bonus;

        @SerializedName("cid")
        public Long cid;

        @SerializedName("btype")
        public Integer btype;

        @SerializedName("bet_status")
        public Integer bet_status;

        @SerializedName("bet_type")
        public Integer bet_type;

        @SerializedName("cashout_result")
        public String cashout_result;

        @SerializedName("type_name")
        public String type_name;

        @SerializedName("tm")
        public String tm;

        @SerializedName("is_odd")
        public Boolean is_odd;

        /**
         * Two items are equal when o is a HistoryBetItem whose bet_id is non-null and equals this
         * one's, e.g. 42 and 42 match. A null bet_id on o gives false even when this bet_id is
         * null too. Any other type falls back to Object identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof HistoryBetItem) {
                return o != null && ((HistoryBetItem) o).bet_id != null ? (((HistoryBetItem) o).bet_id.equals(bet_id)) : false;
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * value is kept as a String while value1 to value3 parse as Double, so a numeric "value" in
     * the JSON still reads as text.
     */
    public class HistoryEvent implements Serializable {
        @SerializedName("eventid")
        public Integer eventid;
        @SerializedName("matchid")
        public Long    matchid;
        @SerializedName("eventname")
        public String  eventname;
        @SerializedName("matchname")
        public String  matchname;
        @SerializedName("value")
        public String value;
        @SerializedName("value1")
        public Double  value1;
        @SerializedName("value2")
        public Double  value2;
        @SerializedName("value3")
        public Double  value3;
        @SerializedName("champname")
        public String champname;
        @SerializedName("sport_id")
        public Long    sport_id;
        @SerializedName("live_in_mix")
        public Integer live_in_mix;
        @SerializedName("old_price")
        public String old_price;
        @SerializedName("mtm")
        public String mtm;
        @SerializedName("mdt")
        public String mdt;
        @SerializedName("mdttm")
        public Long mdttm;
        @SerializedName("result")
        public Integer result;
        @SerializedName("rec_msg_text")
        public String rec_msg_text;
        @SerializedName("koefnum")
        public Integer koefnum;
        @SerializedName("result_text")
        public String result_text;
        @SerializedName("begun")
        public Integer begun;
        @SerializedName("is_odd")
        public Boolean is_odd;
    }

    /**
     * Integer flags read as-is; no code here interprets their values.
     */
    public class Promo16 implements Serializable {
        @SerializedName("joined")
        public Integer joined;
        @SerializedName("canjoin")
        public Integer canjoin;
        @SerializedName("canadd")
        public Integer canadd;
        @SerializedName("canaddp")
        public String canaddp;

        @Override
        public String toString() {
            // Leaves out canaddp, so the text shows only the three integer flags, e.g. "joined: 1
            // canjoin: 0 canadd: null".
            return "joined: " + joined + " canjoin: " + canjoin + " canadd: " + canadd;
        }
    }
}
