/*
 * Gson fills data.url from the reply's data object; data stays null when the reply has none.
 */
package ru.torlerel.app.api.response.video;

import com.google.gson.annotations.SerializedName;

/**
 * The stream address of one match.
 */
public class VideoMatchResponse extends BaseVideoResponse {
    @SerializedName("data")
    public VideoData data;

    public static class VideoData {
        @SerializedName("url")
        public String url;
    }
}
