/*
 * Gson model that reads the JSON "data" object into a nullable string-to-int map.
 */
package ru.torlerel.app.api.response.video

import com.google.gson.annotations.SerializedName

class VideoResponse : BaseVideoResponse() {
    @SerializedName("data")
    internal var data: HashMap<String, Int>? = null
}
