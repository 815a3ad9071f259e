/*
 * Keeps a map from match id to VideoMatch; update() rebuilds it from the video service, and getUrl
 * and isAvailable read it. update() makes a blocking service call and turns every element of every
 * array under the response's matches object into a VideoMatch. Under a lock on the map, it then
 * replaces the map's contents and builds each match's embed link from embedUrl. The listener is
 * notified at the end of every update, whether or not the call succeeded. setBaseUrl swaps the
 * service, so only later updates use the new source.
 */
package ru.torlerel.app.api.video

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Response
import ru.torlerel.app.api.data.VideoMatch
import ru.torlerel.app.api.response.video.BaseVideoResponse
import ru.torlerel.app.api.response.video.OldVideoResponse
import ru.torlerel.app.api.services.retrofit.IOldVideoService
import ru.torlerel.app.api.services.retrofit.generators.OldVideoServiceGenerator
import java.io.IOException


/**
 * Базовое получение видео известным способом (через url)
 * @param url ссылка на источник данных (либо api-сервис)
 * @param listener слушатель при обновлении данных
 */

class KzVideoApi(
    val url: String,
    val listener: IVideoApi.IVideoUpdateListener,
    val embedUrl: String
) : IVideoApi {

    private val _videos = hashMapOf<Long, VideoMatch>()

    private var videoService: IOldVideoService = OldVideoServiceGenerator.createVideoService(url)

    override suspend fun update() {
        // Остаётся заполненным частично, если разбор прервался ошибкой
        var matchesArray: ArrayList<VideoMatch>? = null
        try {
            val result = getVideo()

            // A failed call or an empty body leaves matchesArray null, so the previous map is
            // kept.
            if (result?.body() != null) {

                // The keys of the matches object are ignored, and all of its arrays are merged
                // into one list.
                var iter = result.body()!!.matches.asJsonObject.entrySet().iterator()
                var gson = GsonBuilder().create()
                matchesArray = ArrayList<VideoMatch>()

                while (iter.hasNext()) {
                    var tops_matches = iter.next().value.asJsonArray
                    for (tops_match in tops_matches) {
                        var match: VideoMatch = gson.fromJson(tops_match, VideoMatch::class.java)
                        matchesArray.add(match)
                    }
                }
            }

        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (matchesArray != null) {

            // Clearing and refilling happen under the same lock that readers use, so they never
            // see a half-built map.
            synchronized(_videos) {
                _videos.clear()
                for (match in matchesArray!!) {
                    // Matches without match_id are dropped, and for duplicate ids the later entry
                    // wins.
                    if (match.match_id != null) {
                        // For example, embedUrl E and link_match_id 7 give E +
                        // "/embeded/?match_id=7".
                        match.embeded = embedUrl + "/embeded/?match_id=" + match.link_match_id
                        _videos[match.match_id!!] = match
                    }
                }
            }
        }

        listener.onVideoUpdate()
    }


    override suspend fun getUrl(matchId: Long): IVideoApi.VideoUrl? {
        // Answers only from the map filled by the last update, with no network call, and uses the
        // default provider.
        val match = synchronized(_videos) {
            _videos[matchId]
        }

        match?.embeded?.let {
            return IVideoApi.VideoUrl(it)
        }

        return null
    }

    override fun isAvailable(matchId: Long): Boolean = synchronized(_videos) { _videos.containsKey(matchId) }

    /**
     * The cached map is not affected until the next update.
     */
    override fun setBaseUrl(new_url: String) {
        videoService = OldVideoServiceGenerator.createVideoService(new_url)
    }


    /**
     * Runs on the calling thread, and an IOException reaches the catch in update.
     */
    fun getVideo(): Response<OldVideoResponse>? =
        videoService.getVideo("bookmaker.example").execute()

    private inline fun <reified T : BaseVideoResponse> makeSafeVideoCall(block: () -> Call<T>): T? {
        return try {
            block().execute()?.body()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
