package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.torlerel.app.api.response.api2.common.Match2;
import ru.torlerel.app.api.response.api2.common.Stake2;

/**
 * One match under "data": the common match fields plus its market groups in "it".
 */
public class Stakes2Response extends Base2Response {

    @SerializedName("data")
    public StakesData data;

    public static class StakesData extends Match2 {
        @SerializedName("it")
        public ArrayList<StakeList> it;
    }

    /**
     * A market group: its header "n" and its stakes "i".
     */
    public static class StakeList {
        @SerializedName("id")
        public Long id;
        @SerializedName("n")
        public String n;
        @SerializedName("i")
        public ArrayList<Stake2> i;
    }
}
