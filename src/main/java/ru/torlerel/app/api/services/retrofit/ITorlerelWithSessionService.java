package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.torlerel.app.api.response.MatchResultResponse;

/**
 * The old API: one address, the request named by "action" in the query string.
 */
public interface ITorlerelWithSessionService {
    @GET("/?action=matchresult")
    Call<MatchResultResponse> matchResult(@Query("matchid") Long matchid);
}
