package ru.torlerel.app.api.response.api2.act16;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.torlerel.app.api.response.api2.Base2Response;

/**
 * The steps of a promo ladder under "data"; status is "W", "L", "R" or "X".
 */
public class Act16DetailResponse extends Base2Response {

    @SerializedName("data")
    public List<LadderItem> data;

    public static class LadderItem {
        @SerializedName("name")
        public String name;
        @SerializedName("kef")
        public Double kef;
        @SerializedName("status")
        public String status;
    }
}
