package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.torlerel.app.api.response.dev.VersionResponse;

/**
 * The admin host: settings for this app's package.
 */
public interface IDevService {
    @GET("/api/version")
    Call<VersionResponse> getVersion(@Query("package") String packageName);
}
