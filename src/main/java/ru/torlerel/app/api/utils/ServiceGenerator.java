/*
 * Builds Retrofit service proxies for five request styles, each using its own static
 * OkHttpClient.Builder and Retrofit.Builder; each create method replaces that builder's
 * interceptor before building a client. Query-string services get platform, language and
 * time-shift parameters added to the URL. The session variant also adds the session id and skips
 * repeated basket saves. The two API2 variants rebuild the form body, add platform and language
 * (plus session and sometimes time shift), and sign the sent values with an MD5 X-TOKEN header.
 * The RuAPI variant unwraps a JSON-string body and signs it with MD5 too. Each interceptor reads
 * the language, session and country from the TorlerelApi given to the create method, on every
 * request.
 */
package ru.torlerel.app.api.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.api.TorlerelApi;

public class ServiceGenerator {

    /**
     * Media type given to the rewritten RuAPI body in createRuAPIService.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private static final String TAG = "ServiceGenerator";
    /**
     * retryOnConnectionFailure(false) stops OkHttp from resending a request on its own after a
     * connection failure, here and on every client builder below.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false);
    private static OkHttpClient.Builder httpSessionClient = new OkHttpClient.Builder().retryOnConnectionFailure(false);
    private static OkHttpClient.Builder httpApi2Client = new OkHttpClient.Builder().retryOnConnectionFailure(false);
    /**
     * Only the API2 session client raises the read timeout, to 60 seconds; the others keep
     * OkHttp's default.
     */
    private static OkHttpClient.Builder httpApi2SessionClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(false);

    /**
     * Each Retrofit builder is paired with one client builder; baseUrl and client are set again on
     * every create call.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit.Builder sessionBuilder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create());

    /**
     * Both API2 builders use GsonConverter.createGsonFactory() instead of the stock Gson converter
     * factory used by the other builders.
     */
    private static Retrofit.Builder api2Builder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverter.createGsonFactory());

    private static Retrofit.Builder api2SessionBuilder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverter.createGsonFactory());



    /**
     * Adds platforma, lang_id and time_shift query parameters to every request URL. lang_id is
     * read from api on each request, so a language change applies without recreating the service.
     */
    public static <S> S createService(Class<S> serviceClass, final TorlerelApi api, String baseurl) {
        httpClient.interceptors().clear(); // the builder is shared: one interceptor per client
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                HttpUrl originalHttpUrl = original.url();

                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("platforma","androidv1")
                        .addQueryParameter("lang_id",""+api.getLangId())
                        .addQueryParameter("time_shift","-360")
                        .build();

                Request.Builder requestBuilder = original.newBuilder()
                        .url(url);

                // X-CUPIS is sent only in builds with the CUPIS flag set; every interceptor in
                // this class repeats this check.
                if (BuildConfig.CUPIS) {
                    requestBuilder.addHeader("X-CUPIS","1");
                }

                Request request = requestBuilder.build();

                if (BuildConfig.DEV) Log.d(TAG,request.toString());

                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClient.build();
        // Retrofit.Builder.baseUrl replaces any earlier value, so each call yields a service bound
        // to its own baseurl and client.
        Retrofit retrofit = builder.baseUrl(baseurl).client(client).build();
        return retrofit.create(serviceClass);
    }
    /**
     * Maps a basket's coefs_ids value to the token of its most recent save request, shared by
     * every session service and never cleared.
     */
    private static HashMap<String,String> sBasketRequests = new HashMap<>();
    /**
     * Like createService, but also adds the session id, drops close repeats of a basket save, and
     * sends a country header on account_in and account_out actions.
     */
    public static <S> S createSessionService(Class<S> serviceClass, final TorlerelApi api, String baseurl) {
        httpSessionClient.interceptors().clear(); // the builder is shared: one interceptor per client
        httpSessionClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                HttpUrl originalHttpUrl = original.url();

                // Read per request so a login or logout is seen by an existing service object.
                String session_id = api.getSessionId();

                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("platforma","androidv1")
                        .addQueryParameter("sessionid",session_id)
                        .addQueryParameter("lang_id",""+api.getLangId())
                        .addQueryParameter("time_shift","-360")
                        .build();
                // The guard applies only to action=basket&save=1 requests that carry both
                // coefs_ids and token; any other request skips it.
                if ("basket".equals(url.queryParameter("action"))
                        && "1".equals(url.queryParameter("save"))
                        && url.queryParameter("coefs_ids") != null
                        && url.queryParameter("token") != null) {
                    String coefs = url.queryParameter("coefs_ids");
                    String token = url.queryParameter("token");
                    // For the same coefs_ids, if both tokens are numeric and the new one minus the
                    // stored one is under 1000, the stored token is updated and the interceptor
                    // returns without proceeding, so nothing is sent. Example: stored 5000, new
                    // 5400 gives 400, not sent; new 6200 gives 1200, sent.
                    if (sBasketRequests.containsKey(coefs)) {
                        Log.d(TAG,"BASKET CONTAINS "+token);
                        String oldtoken = sBasketRequests.get(coefs);
                        try {
                            long old = Long.parseLong(oldtoken);
                            long current = Long.parseLong(token);
                            Log.d(TAG,"BASKET CONTAINS DELTA "+token+" "+(current-old));
                            // A negative difference, as when the new token is smaller, also counts
                            // as under 1000 and is not sent.
                            if (current - old < 1000) {
                                sBasketRequests.put(coefs,token);
                                Log.d(TAG,"BASKET CONTAINS NULL "+token);
                                return null;
                            }
                        } catch (NumberFormatException e) {
                            // Just send it
                        }
                        // Reached when the tokens are 1000 or more apart or either is not numeric;
                        // the new token becomes the reference for the next save.
                        Log.d(TAG,"BASKET CONTAINS SEND "+token);
                        sBasketRequests.put(coefs,token);
                    } else {
                        // First save for these coefs_ids: recorded and sent.
                        sBasketRequests.put(coefs,token);
                        Log.d(TAG,"BASKET PUT "+token);
                    }
                    Log.d(TAG,"BASKET SAVE " + url.queryParameter("token"));
                }
                Request.Builder requestBuilder = original.newBuilder()
                        .url(url);

                // The X-Torlerel header is added only for these two actions and only when api
                // returns a country.
                if ("account_in".equals(url.queryParameter("action")) || "account_out".equals(url.queryParameter("action"))) {
                    String country = api.getCountry();
                    if (country != null) {
                        requestBuilder.addHeader("X-Torlerel", country);
                    }
                }

                if (BuildConfig.CUPIS) {
                    requestBuilder.addHeader("X-CUPIS","1");
                }

                Request request = requestBuilder.build();
                if (BuildConfig.DEV) Log.d(TAG,request.toString());

                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpSessionClient.build();
        Retrofit retrofit = sessionBuilder.baseUrl(baseurl).client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Rebuilds a form POST: copies the original fields except dummy, adds platforma and lang_id,
     * and signs the same values in an X-TOKEN header.
     */
    public static <S> S createAPI2Service(Class<S> serviceClass, final TorlerelApi api, String baseurl) {
        httpApi2Client.interceptors().clear(); // the builder is shared: one interceptor per client
        httpApi2Client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                FormBody.Builder bodyBuilder =  new FormBody.Builder();
                HashMap<String,String> map = new HashMap<>();
                try {
                    // If the body is not a FormBody the cast fails, the trace is printed, and only
                    // the added fields are sent and signed.
                    FormBody originalBody = (FormBody) original.body();
                    for (int i=0; i<originalBody.size();i++) {
                        // Fields named dummy are dropped from both the sent body and the
                        // signature, so they never affect the token.
                        if (!originalBody.name(i).equals("dummy")) {
                            bodyBuilder.add(originalBody.name(i),originalBody.value(i));
                            map.put(originalBody.name(i),originalBody.value(i));
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // Values here must match the map entries below, or the server-side signature would
                // not match the body.
                bodyBuilder.add("platforma","ANDROID1");
                bodyBuilder.add("lang_id",""+api.getLangId());
                FormBody body = bodyBuilder.build();
                map.put("platforma", "ANDROID1");
                map.put("lang_id", "" + api.getLangId());

                // Signature: parameter values in key order, joined by ";", followed by the salt
                List<String> sortedKeys = asSortedList(map.keySet());
                // Keys are sorted by String natural order, which is case-sensitive, so uppercase
                // names sort before lowercase. Example: a=1, b=2, lang_id=1, platforma=ANDROID1
                // gives "1;2;1;ANDROID1;" followed by the salt.
                StringBuilder signBuilder = new StringBuilder();
                for (String key : sortedKeys) {
                    signBuilder.append(map.get(key));
                    signBuilder.append(";");

                }
                signBuilder.append("YOUR_API2_SALT");


                // The token is the 32-character lowercase hex MD5 of the joined string.
                String token = md5(signBuilder.toString());
                Request.Builder requestBuilder = original.newBuilder();
                // post() puts the rebuilt form as the body, so the original body is no longer
                // sent.
                requestBuilder.post(body);
                requestBuilder.addHeader("X-TOKEN",token);
                if (BuildConfig.CUPIS) {
                    requestBuilder.addHeader("X-CUPIS","1");
                }

                Request request = requestBuilder.build();
                if (BuildConfig.DEV) Log.d(TAG,request.toString());

                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpApi2Client.build();
        Retrofit retrofit = api2Builder.baseUrl(baseurl).client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Session form variant of createAPI2Service: also adds the session field and, except for the
     * endpoints listed below, time_shift=0, all covered by the signature.
     */
    public static <S> S createAPI2SessionService(Class<S> serviceClass, final TorlerelApi api, String baseurl) {
        httpApi2SessionClient.interceptors().clear(); // the builder is shared: one interceptor per client
        httpApi2SessionClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();
                String session_id = api.getSessionId();
                // A missing session is sent and signed as an empty string, so the session field
                // always has a value.
                if (session_id == null) session_id = "";

                FormBody.Builder bodyBuilder =  new FormBody.Builder();
                HashMap<String,String> map = new HashMap<>();
                try {
                    FormBody originalBody = (FormBody) original.body();
                    for (int i=0; i<originalBody.size();i++) {
                        if (!originalBody.name(i).equals("dummy")) {
                            bodyBuilder.add(originalBody.name(i),originalBody.value(i));
                            map.put(originalBody.name(i),originalBody.value(i));
                        }

                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                bodyBuilder.add("session",session_id);
                bodyBuilder.add("platforma","ANDROID1");
                bodyBuilder.add("lang_id",""+api.getLangId());
                // Matched by URL suffix, so a query string or trailing slash on the URL would
                // cause time_shift to be added.
                if (!original.url().toString().endsWith("/api/user/info")
                        && !original.url().toString().endsWith("/api/toto/check")
                        && !original.url().toString().endsWith("/api/favorites")
                        && !original.url().toString().endsWith("/api/favorites/add")
                        && !original.url().toString().endsWith("/api/favorites/delete")
                        && !original.url().toString().endsWith("/api/user/useredit")
                        && !original.url().toString().endsWith("/api/user/passchange")
                        && !original.url().toString().endsWith("/api/sports")
                        && !original.url().toString().endsWith("/api/champs")
                        && !original.url().toString().endsWith("/api/user/settoken")
                        && !original.url().toString().endsWith("/api/actions/act16/join")
                        && !original.url().toString().endsWith("/api/actions/act16/add")
                        && !original.url().toString().endsWith("/api/getbetgames")
                        && !original.url().toString().endsWith("/api/user/cashout")) {
                    bodyBuilder.add("time_shift","0");
                }
                FormBody body = bodyBuilder.build();
                map.put("session", session_id);
                map.put("platforma","ANDROID1");
                map.put("lang_id",""+api.getLangId());
                // Same endpoint list as above; both lists must stay identical, or time_shift would
                // be signed but not sent, or sent but not signed.
                if (!original.url().toString().endsWith("/api/user/info")
                        && !original.url().toString().endsWith("/api/toto/check")
                        && !original.url().toString().endsWith("/api/favorites")
                        && !original.url().toString().endsWith("/api/favorites/add")
                        && !original.url().toString().endsWith("/api/favorites/delete")
                        && !original.url().toString().endsWith("/api/user/useredit")
                        && !original.url().toString().endsWith("/api/user/passchange")
                        && !original.url().toString().endsWith("/api/sports")
                        && !original.url().toString().endsWith("/api/champs")
                        && !original.url().toString().endsWith("/api/user/settoken")
                        && !original.url().toString().endsWith("/api/actions/act16/join")
                        && !original.url().toString().endsWith("/api/actions/act16/add")
                        && !original.url().toString().endsWith("/api/getbetgames")
                        && !original.url().toString().endsWith("/api/user/cashout")) {
                    map.put("time_shift", "0");
                }
                for (String key: map.keySet())  {
                    // Written to the log in DEV builds only, and never the session id
                    if (BuildConfig.DEV) Log.d(TAG,key + ":" + ("session".equals(key) ? "***" : map.get(key)));
                }
                // Signature: parameter values in key order, joined by ";", followed by the salt
                List<String> sortedKeys = asSortedList(map.keySet());
                // Same signing rule as createAPI2Service, now including session and, where added,
                // time_shift.
                StringBuilder signBuilder = new StringBuilder();
                for (String key : sortedKeys) {
                    signBuilder.append(map.get(key));
                    signBuilder.append(";");

                }
                signBuilder.append("YOUR_API2_SALT");

                // Sent as X-TOKEN; the form body itself carries no signature field.
                String token = md5(signBuilder.toString());
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.post(body);
                requestBuilder.addHeader("X-TOKEN",token);
                if (BuildConfig.CUPIS) {
                    requestBuilder.addHeader("X-CUPIS","1");
                }

                Request request = requestBuilder.build();
                if (BuildConfig.DEV) Log.d(TAG,session_id);
                if (BuildConfig.DEV) Log.d(TAG,request.toString());

                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpApi2SessionClient.build();
        Retrofit retrofit = api2SessionBuilder.baseUrl(baseurl).client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Client and Retrofit builders used only by createRuAPIService.
     */
    private static OkHttpClient.Builder httpRuAPIClient = new OkHttpClient.Builder().retryOnConnectionFailure(false);
    /**
     * This fixed base URL is replaced by the baseurl argument on each createRuAPIService call.
     */
    private static Retrofit.Builder RuAPIbuilder =
            new Retrofit.Builder()
            .baseUrl("http://api.example/apiru/v1/")
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Expects the request body to be a JSON string literal, as produced by a Gson converter from a
     * String argument. It unwraps that literal, signs it, and resends it as application/json.
     */
    public static <S> S createRuAPIService(Class<S> serviceClass, final TorlerelApi api, String baseurl) {
        httpRuAPIClient.interceptors().clear(); // the builder is shared: one interceptor per client
        httpRuAPIClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();
                String secret = "YOUR_RU_API_SECRET";

                Buffer buffer = new Buffer();
                // Reads the whole original body into memory; a request without a body would fail
                // here.
                original.body().writeTo(buffer);
                String body_str = buffer.readUtf8();
                // Unquote the serialized JSON string: its surrounding quotes and escapes
                body_str = new Gson().fromJson(body_str, String.class);

                // Signature is the MD5 hex of the secret followed directly by the unwrapped body,
                // with no separator.
                String token = md5(secret+body_str);

                Request.Builder requestBuilder = original.newBuilder();
                // The unwrapped text replaces the quoted body, so the server receives the inner
                // JSON, e.g. {"a":1} instead of "{\"a\":1}".
                requestBuilder.post(RequestBody.create(JSON, body_str));
                requestBuilder.addHeader("X-TOKEN",token);
                requestBuilder.addHeader("X-LOOK","osh");
                requestBuilder.addHeader("X-LOCALE",""+api.getLangId());
                // Set explicitly as well, alongside the media type of the new body.
                requestBuilder.addHeader("Content-Type","application/json");

                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpRuAPIClient.build();
        Retrofit retrofit = RuAPIbuilder.baseUrl(baseurl).client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Sorts a copy, so the caller's collection, here a HashMap key set with no fixed order, is
     * left untouched.
     */
    private static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
        List<T> list = new ArrayList<T>(c);
        Collections.sort(list);
        return list;
    }

    /**
     * Returns the lowercase hex MD5 of the input's bytes in the platform default charset, or null
     * if MD5 is unavailable.
     */
    private static String md5(String input) {

        String md5 = null;

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Digest the bytes of the input string
            byte[] messageDigest = digest.digest(input.getBytes());

            //Converts message digest value in base 16 (hex)
            md5 = new BigInteger(1, messageDigest).toString(16);
            // BigInteger drops leading zeros. A digest whose first byte is 0x0a first gives 31 hex
            // digits, and this pads it back to the fixed 32.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

        } catch (NoSuchAlgorithmException e) {
            // On failure md5 stays null and null is returned; callers put that into the X-TOKEN
            // header as is.
            Log.v("MD5", e.getLocalizedMessage());
        }

        return md5;
    }
    /**
     * Reads a request body as UTF-8 text: a null body gives an empty string, and a write failure
     * gives the fixed text "did not work".
     */
    public static String bodyToString(final RequestBody request){

        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            // writeTo consumes the body into the buffer. A one-shot body could not be read again
            // afterwards.
            if(copy != null)
                copy.writeTo(buffer);
            else
                return "";
            String result = buffer.readUtf8();
            buffer.close();
            return result;
        }
        catch (final IOException e) {
            return "did not work";
        }
    }
}
