/*
 * Declares Retrofit form POST calls that carry no session marker: login, password restore, SMS
 * registration and an act16 access check. Each returns an unexecuted Call, and every path starts
 * with a slash, so Retrofit resolves it from the base URL's host root.
 */
package ru.torlerel.app.api.services.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.torlerel.app.api.response.api2.Auth2Response;
import ru.torlerel.app.api.response.api2.PasswordRecovery2Response;
import ru.torlerel.app.api.response.api2.Registration2Response;
import ru.torlerel.app.api.response.api2.act16.Act16AccessResponse;

public interface ITorlerelAPI2 {
    @FormUrlEncoded
    @POST("/api/autorize")
    Call<Auth2Response> auth(@Field("login") String login,
                             @Field("passw") String pass);

    @FormUrlEncoded
    @POST("/api/user/passrestore")
    Call<PasswordRecovery2Response> recoverPassword(@Field("kind") String kind, @Field("data") String data);

    @FormUrlEncoded
    @POST("/api/smsregistration")
    Call<Registration2Response> registration(@Field("telnum") String telnum,
                                        @Field("cash") int cash);

    /**
     * Same path as the overload above, adding only promo; the shorter overload sends no promo key
     * at all.
     */
    @FormUrlEncoded
    @POST("/api/smsregistration")
    Call<Registration2Response> registration(@Field("telnum") String telnum,
                                        @Field("cash") int cash, @Field("promo") String code);
    @FormUrlEncoded
    @POST("/api/actions/act16/access")
    Call<Act16AccessResponse> act16Access(@Field("dummy") String dummy);


}
