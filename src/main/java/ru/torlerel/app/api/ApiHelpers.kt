/*
 * Turns blocking Retrofit calls into nullable results, so callers get null or a response carrying
 * an error code instead of an exception. Each wrapper runs the Call on the current thread; the
 * Base2Response and CpsResponse variants then pass the Response to getSafeResponse or
 * getSafeCpsResponse, which map the HTTP status to a body or to an error object built by
 * reflection. IOException only prints a stack trace, while JSONException goes through
 * logException.
 */
package ru.torlerel.app.api

import com.crashlytics.android.Crashlytics
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import ru.torlerel.app.BuildConfig
import ru.torlerel.app.api.response.BaseResponse
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.cps.CpsResponse
import ru.torlerel.app.api.response.video.BaseVideoResponse

/**
 * T needs a public no-argument constructor, or newInstance throws at run time.
 */
private inline fun <reified T : Base2Response> createResponse(errorCode: Int, errorDesc: String): T =
        T::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = errorCode; this.err_desc = errorDesc } }

private inline fun <reified T : CpsResponse> createCpsResponse(errorCode: Int, errorDesc: String): T =
        T::class.java.newInstance().apply { this.err_code = errorCode; this.err_desc = errorDesc }

/**
 * Example: a 404 whose body is {"error":{"err_code":7,"err_desc":"x"}} gives T with code 7; a 404
 * with body {} gives T with code 404 and an empty description. A null response or an empty error
 * body gives null.
 */
private inline fun <reified T : Base2Response> getSafeResponse(response: Response<T>?): T? = response?.let {
    when {
        response.code() == 200 -> response.body()
        // A 203 becomes an error without reading any body, so callers must check error even when
        // the call succeeded.
        response.code() == 203 -> createResponse<T>(203, "")
        else -> {
            response.errorBody()?.string()?.let {
                // An error body that is not JSON throws JSONException here, which the calling
                // wrapper catches and returns as null.
                val data = JSONObject(it)
                if (data.has("error") && data.getJSONObject("error").has("err_code") && data.getJSONObject("error").has("err_desc"))
                    createResponse<T>(data.getJSONObject("error").getInt("err_code"), data.getJSONObject("error").getString("err_desc"))
                else
                    createResponse<T>(response.code(), "")
            }
        }
    }
}

private inline fun <reified T : CpsResponse> getSafeCpsResponse(response: Response<T>?): T? = response?.let {
    when {
        response.code() == 200 -> response.body()
        response.code() == 203 -> createCpsResponse<T>(203, "")
        else -> {
            response.errorBody()?.string()?.let {
                val data = JSONObject(it)
                // Unlike getSafeResponse, the CPS error fields sit at the top level of the body,
                // not inside an "error" object.
                if (data.has("err_code") && data.has("err_desc"))
                    createCpsResponse<T>(data.getInt("err_code"), data.getString("err_desc"))
                else
                    createCpsResponse<T>(response.code(), "")
            }
        }
    }
}

private inline fun <reified T : Base2Response> TorlerelApi.makeSafeCallWithResponse(block: () -> Call<T>): T? = try {
    getSafeResponse(block().execute())
} catch (e: IOException) {
    e.printStackTrace()
    null
} catch (e: JSONException) {
    logException(e)
    null
}

private inline fun <reified T : CpsResponse> TorlerelApi.makeSafeCpsCallWithResponse(block: () -> Call<T>): T? = try {
    getSafeCpsResponse(block().execute())
} catch (e: IOException) {
    e.printStackTrace()
    null
} catch (e: JSONException) {
    logException(e)
    null
}

// When logged in and the server rejects the session (401/403), re-authenticates and repeats the call once.
private inline fun <reified T : Base2Response> TorlerelApi.makeSafeCallWithResponseReauth(block: () -> Call<T>): T? = try {
    val response = getSafeResponse(block().execute())
    // The retry happens at most once and only when a login is set; block runs twice, so it must
    // return a fresh Call, since a Retrofit Call can be executed only once.
    if (login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
        invalidateAuth()
        getSafeResponse(block().execute())
    } else
        response
} catch (e: IOException) {
    e.printStackTrace()
    null
} catch (e: JSONException) {
    logException(e)
    null
}

fun <T : BaseResponse> TorlerelApi.makeSafeOldCall(block: () -> Call<T>): T? = try {
    // No status mapping here: for a non-2xx reply Retrofit's body() is null, so callers cannot
    // tell a server error from a missing body.
    block().execute()?.body()
} catch (e: IOException) {
    logException(e)
    null
}

fun <T> TorlerelApi.makeSafeUpdateCall(block: () -> Call<T>): T? = try {
    block().execute()?.body()
} catch (e: IOException) {
    logException(e)
    null
}

fun <T : Base2Response> TorlerelApi.makeSafeCall(block: () -> Call<T>): T? = try {
    block().execute()?.body()
} catch (e: IOException) {
    e.printStackTrace()
    null
} catch (e: JSONException) {
    logException(e)
    null
}

fun <T : BaseVideoResponse> TorlerelApi.makeSafeVideoCall(block: () -> Call<T>): T? = try {
    block().execute()?.body()
} catch (e: IOException) {
    e.printStackTrace()
    null
} catch (e: JSONException) {
    logException(e)
    null
}

/**
 * DEV builds print the stack trace; all other builds report it to Crashlytics.
 */
fun logException(e: Exception) = if (BuildConfig.DEV == false) Crashlytics.logException(e) else e.printStackTrace()

/**
 * The same, called on the exception: e.logException().
 */
@JvmName("logExceptionOf")
fun Exception.logException() = logException(this)
