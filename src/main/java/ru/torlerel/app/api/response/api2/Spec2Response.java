package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Special offers under "data": an id to bet on, its text and its odds.
 */
public class Spec2Response extends Base2Response {

    @SerializedName("data")
    public ArrayList<SpecItem> data;

    public static class SpecItem {
        @SerializedName("id")
        public long id;
        @SerializedName("n")
        public String n;
        @SerializedName("v")
        public Double v;
    }
}
