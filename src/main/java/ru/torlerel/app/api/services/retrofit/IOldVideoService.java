package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.torlerel.app.api.response.video.OldVideoResponse;

/**
 * The old video host: the matches with a stream for a site.
 */
public interface IOldVideoService {
    @GET("/api/matches")
    Call<OldVideoResponse> getVideo(@Query("site") String site);
}
