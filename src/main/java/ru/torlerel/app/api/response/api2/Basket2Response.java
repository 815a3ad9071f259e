/*
 * Gson-mapped model of a basket reply: the "data" object becomes a BasketDataObject whose
 * stakes_list maps string keys to BasketItem entries and whose system_size lists BasketSystemItem
 * choices. The fields are public and filled by Gson through @SerializedName. No code here checks
 * them, so any reference field stays null when its key is absent.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Basket2Response extends Base2Response {

    @SerializedName("data")
    public BasketDataObject basket;

    public static class BasketDataObject {
        @SerializedName("express_rate")
        public Double                                express_rate;
        @SerializedName("max_bet_for_express")
        public Integer                               max_bet_for_express;
        @SerializedName("stakes_list")
        public HashMap<String, BasketItem>           stakes_list;
        @SerializedName("system_size")
        public ArrayList<Basket2Response.BasketSystemItem> system_size;

        @SerializedName("light")
        public Integer light;

        /**
         * Declared as Object, so Gson keeps whatever JSON shape arrives: a Boolean, a Double for
         * any number, a String, or a map for an object. Callers must check the type before using
         * it.
         */
        @SerializedName("isVip")
        public Object isVip;
    }

    /**
     * Unlike BasketItem, this is a non-static inner class, so constructing one directly in Java
     * needs an enclosing Basket2Response instance.
     */
    public class BasketSystemItem implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }

    public static class BasketItem implements Serializable {
        @SerializedName("id")
        public Integer id;

        @SerializedName("mtype")
        public String mtype;
        @SerializedName("mtype0")
        public String mtype0;

        /**
         * The constant is the receiver, so a null mtype gives false instead of throwing. Only the
         * exact lowercase "live" counts, e.g. "Live" also gives false.
         */
        public boolean isLive() {
            return "live".equals(mtype);
        }

        @SerializedName("deleted")
        public Boolean deleted;
        @SerializedName("placed")
        public Boolean placed;

        @SerializedName("lang")
        public Integer lang;

        // ValueStake
        @SerializedName("value")
        public Double value; // отображаемый кэф

        @SerializedName("new_max_bet")
        public Integer new_max_bet;

        @SerializedName("vmaxbet")
        public String vmaxbet;

        @SerializedName("cash")
        public Integer cash;

        @SerializedName("dep")
        public Map<String,Integer> dep;

        @SerializedName("mymax")
        public Integer mymax;

        @SerializedName("sum")
        public Integer sum;

        @SerializedName("add_value")
        public Double add_value;

        @SerializedName("old_value")
        public Double old_value;

        /**
         * Reuses the bonus item type of Auth2Response, so changing that class changes how basket
         * bonuses parse.
         */
        @SerializedName("bonuses")
        public ArrayList<Auth2Response.AuthBonusItem> bonuses;

        @SerializedName("match0")
        public Integer match0;
        @SerializedName("matchid")
        public Integer matchid;
        @SerializedName("matchname")
        public String matchname;
        @SerializedName("b0")
        public Double b0;
        @SerializedName("bb")
        public String bb;
        @SerializedName("sel0")
        public String sel0;
        @SerializedName("kfval0")
        public String kfval0;
        @SerializedName("event_name")
        public String event_name;
        @SerializedName("specVal")
        public Integer specVal;
        @SerializedName("sportname")
        public String sportname;
        @SerializedName("champname")
        public String champname;
        @SerializedName("legacy_key")
        public String legacy_key;
        @SerializedName("market_data")
        public String market_data;
        @SerializedName("sid")
        public Long sid;
        @SerializedName("spid")
        public Integer spid;
        @SerializedName("is_vip")
        public Object is_vip;
    }
}
