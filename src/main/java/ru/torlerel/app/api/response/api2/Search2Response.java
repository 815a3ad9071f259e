package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Matches found for the text, under "data"."search".
 */
public class Search2Response extends Base2Response {

    @SerializedName("data")
    public SearchData data;

    public static class SearchData {
        @SerializedName("search")
        public ArrayList<Search> search;
    }

    /**
     * s is the sport name, c the championship, m the match, ut the start (unix seconds), t the
     * start time as text; id, sid and live open the match page.
     */
    public static class Search {
        @SerializedName("id")
        public long id;
        @SerializedName("sid")
        public long sid;
        @SerializedName("live")
        public boolean live;
        @SerializedName("s")
        public String s;
        @SerializedName("c")
        public String c;
        @SerializedName("m")
        public String m;
        @SerializedName("ut")
        public Long ut;
        @SerializedName("t")
        public String t;
    }
}
