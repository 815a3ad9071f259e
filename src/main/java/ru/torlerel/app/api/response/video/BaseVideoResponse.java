package ru.torlerel.app.api.response.video;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the video service replies; code 0 means success.
 */
public class BaseVideoResponse {
    @SerializedName("code")
    public Integer code;
}
