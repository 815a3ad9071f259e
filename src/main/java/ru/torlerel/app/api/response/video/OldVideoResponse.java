package ru.torlerel.app.api.response.video;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * "matches" is an object whose values are arrays of VideoMatch; the keys carry no meaning.
 */
public class OldVideoResponse extends BaseVideoResponse {
    @SerializedName("matches")
    public JsonElement matches;
}
