package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.torlerel.app.api.response.video.VideoMatchResponse;
import ru.torlerel.app.api.response.video.VideoResponse;

/**
 * The RU video service: which matches have a stream (by provider), and one match's stream.
 */
public interface IVideoService {
    @GET("/api/video")
    Call<VideoResponse> getAllVideos();

    @GET("/api/video/url")
    Call<VideoMatchResponse> getVideo(@Query("match_id") String matchId);
}
