/*
 * Caches a map from match id, stored as a decimal string, to a provider number; update() fills it
 * from the service's list of all videos. getUrl makes a separate service call for each match to
 * get the playable url, then takes the provider from the cache. isAvailable checks only the cache,
 * so it reflects the last successful update. The listener is notified after every update attempt.
 */
package ru.torlerel.app.api.video

import com.google.gson.JsonSyntaxException
import retrofit2.Call
import ru.torlerel.app.api.response.video.BaseVideoResponse
import ru.torlerel.app.api.response.video.VideoMatchResponse
import ru.torlerel.app.api.response.video.VideoResponse
import ru.torlerel.app.api.services.retrofit.IVideoService
import ru.torlerel.app.api.services.retrofit.generators.VideoServiceGenerator
import java.io.IOException

class RuVideoApi(
    val url: String,
    val listener: IVideoApi.IVideoUpdateListener
) : IVideoApi {

    private val _videos = hashMapOf<String, Int>()

    private var videoService: IVideoService = VideoServiceGenerator.createVideoService(url)

    override suspend fun update() {
        try {
            val result = getVideos()
            // Only code 0 counts as success; any other code, or a null result, keeps the previous
            // map.
            if (result != null && result.code == 0) {
                result.data?.let {
                    synchronized(_videos) {
                        _videos.clear()
                        for ((k, v) in it)
                            _videos[k] = v
                    }
                }
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        listener.onVideoUpdate()
    }

    override suspend fun getUrl(matchId: Long): IVideoApi.VideoUrl? {
        // Each call makes a network request; the cached map supplies only the provider.
        val result = getVideo(matchId)
        result?.let {
            if (it.code == 0) {
                val serverUrl = it.data?.url
                if (serverUrl != null)
                    // A match absent from the last update gets VideoUrl.default, e.g. provider 4.
                    return IVideoApi.VideoUrl(serverUrl, synchronized(_videos) { _videos["${matchId}"] } ?: IVideoApi.VideoUrl.default)
            }

        }
        return null
    }
    /**
     * Keys are stored as strings, so the id is converted before the lookup.
     */
    override fun isAvailable(matchId: Long): Boolean = synchronized(_videos) { _videos.containsKey("${matchId}") }

    override fun setBaseUrl(new_url: String) {
        videoService = VideoServiceGenerator.createVideoService(new_url)
    }

    private fun getVideos(): VideoResponse? =
        makeSafeVideoCall { videoService.getAllVideos() }

    private fun getVideo(matchId: Long): VideoMatchResponse? =
        makeSafeVideoCall { videoService.getVideo("${matchId}") }

    /**
     * Returns null when the call throws IOException or when the response has no body.
     */
    private inline fun <reified T : BaseVideoResponse> makeSafeVideoCall(block: () -> Call<T>): T? {
        return try {
            block().execute()?.body()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
