/*
 * Gson model of a slice reply: "data" becomes a list of Champ groups. Each group holds SliceMatch
 * entries, which are Match2 plus their own "it" list of Stake2. The long fields in Champ are
 * primitive, so a missing key reads as 0.
 */
package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.torlerel.app.api.response.api2.common.Match2;
import ru.torlerel.app.api.response.api2.common.Stake2;

public class Slice2Response extends Base2Response {

    @SerializedName("data")
    public ArrayList<Champ> champs;

    public static class Champ {
        @SerializedName("so")
        public long so;
        @SerializedName("sn")
        public String sn;
        @SerializedName("cn")
        public String cn;
        @SerializedName("sid")
        public long sid;
        @SerializedName("id")
        public long id;
        @SerializedName("it")
        public ArrayList<SliceMatch> it;
    }

    /**
     * Match2 declares no "it" field, so this list adds the stakes without clashing with an
     * inherited JSON name.
     */
    public static class SliceMatch extends Match2 {
        @SerializedName("it")
        public ArrayList<Stake2> it;
    }
}
