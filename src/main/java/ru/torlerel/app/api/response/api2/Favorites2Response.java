package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's favourite matches under "data"; add and delete answer with the new list.
 */
public class Favorites2Response extends Base2Response {

    @SerializedName("data")
    public List<FavoriteItem> data;

    /**
     * type is 2 for a live match.
     */
    public static class FavoriteItem {
        @SerializedName("id")
        public long id;
        @SerializedName("n")
        public String name;
        @SerializedName("sid")
        public long sport_id;
        @SerializedName("sn")
        public String sport_name;
        @SerializedName("type")
        public int type;
    }
}
