package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.torlerel.app.api.response.UpdateAppResponse;

/**
 * The update host: the address of the update description, then the description itself.
 */
public interface IUpdateService {
    @GET
    Call<UpdateAppResponse> updateApp(@Url String secretUrl);

    @GET("/update/url")
    Call<String> getSecretUrl();
}
