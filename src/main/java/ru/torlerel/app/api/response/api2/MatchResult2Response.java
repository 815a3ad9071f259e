package ru.torlerel.app.api.response.api2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Result lines of a match under "data"; the first one is the main result.
 */
public class MatchResult2Response extends Base2Response {

    @SerializedName("data")
    public ArrayList<MatchResultData> data;

    public String getMainResult() {
        return data == null || data.isEmpty() ? null : data.get(0).text;
    }

    public static class MatchResultData {
        @SerializedName("text")
        public String text;
    }
}
