package ru.torlerel.app.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A match with a stream on the old video host. embeded is the player link the app builds.
 */
public class VideoMatch {
    @SerializedName("match_id")
    public Long match_id;
    @SerializedName("link_match_id")
    public String link_match_id;

    public transient String embeded;
}
