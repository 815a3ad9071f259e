/*
 * Gson target for the cpsSmsCheck reply: SerializedName maps trans_id and the nested data object's
 * keys onto these public fields, and any absent key leaves its field null.
 */
package ru.torlerel.app.api.response.api2.cps;

import com.google.gson.annotations.SerializedName;

public class CpsSmscheckResponse extends CpsResponse {
    @SerializedName("data")
    public SmscheckData data;
    @SerializedName("trans_id")
    public String trans_id;

    public static class SmscheckData {
        @SerializedName("auth_result")
        public String auth_result;
        @SerializedName("personal")
        public Boolean personal;
        @SerializedName("phone")
        public String phone;
        @SerializedName("wal_id")
        public String wal_id;
    }
}
