/*
 * Wraps the session-bound Retrofit service for toto calls: it hands back the Call for fetching a
 * toto, and runs check and save requests synchronously, turning each HTTP reply into a
 * Base2Response. Check and save share one pattern. They execute the call and map the reply through
 * a per-type converter. When a login is set and the mapped err_code is 401 or 403, they call
 * invalidateAuth and send the same request once more. Network and JSON failures end in a null
 * result.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.TotoCheck2Response
import ru.torlerel.app.api.response.api2.TotoSave2Response
import ru.torlerel.app.api.response.api2.TotoShow2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

class TotoApiImpl(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : TotoApi {

    override fun getToto(toto_id: Long?): Call<TotoShow2Response> {
        // A null id selects totoShow with a fixed argument and any other id goes to totoList; the
        // Call is returned unexecuted, so the caller chooses how to run it.
        return if (toto_id == null) service.totoShow("dummy") else service.totoList(toto_id)
    }

    override fun checkToto(parameters: HashMap<String, Long>): Base2Response? {
        try {
            // execute() runs the request synchronously on the calling thread.
            var response: Response<TotoCheck2Response>? = service.totoCheck(parameters).execute()
            var result = getTotoCheckFromResponse(response)
            // Without a login there is nothing to refresh, so an auth error is returned as it is.
            if (api.login != null) {
                // Session rejected: drop the auth and retry once
                if (result?.error?.err_code == 401 || result?.error?.err_code == 403) {
                    // The check reads the mapped err_code, which may come from the JSON error body
                    // rather than the HTTP status: a 500 reply whose body carries err_code 401
                    // also triggers the retry.
                    api.invalidateAuth()
                    response = service.totoCheck(parameters).execute()
                    // A null retry response ends in null rather than keeping the first error
                    // result.
                    if (response == null) {
                        return null
                    }
                    // Only one retry is made; a second 401 or 403 is returned to the caller.
                    result = getTotoCheckFromResponse(response)
                }
            }
            return result
        } catch (e: IOException) {
            // Network failures are printed to the console rather than logged, then fall through to
            // the null return.
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }

        return null
    }

    // Turns a non-200 response into a response object carrying only the error
    private fun getTotoCheckFromResponse(response: Response<TotoCheck2Response>?): Base2Response? {
        // A 200 returns the parsed body, which Retrofit may leave null; a 203 gets a built error
        // object with that code and an empty description.
        return if (response == null) {
            null
        } else if (response.code() == 200) {
            response.body()
        } else if (response.code() == 203) {
            // Built by reflection, so TotoCheck2Response needs a public no-argument constructor.
            TotoCheck2Response::class.java.newInstance().apply {
                error = Base2Response.ErrorObject().apply {
                    err_code = 203
                    err_desc = ""
                }
            }
        } else {
            // This gives null when there is no error body. A non-JSON body throws JSONException,
            // which checkToto turns into null.
            response.errorBody()?.string()?.let {
                val json = JSONObject(it)
                // Both err_code and err_desc must be present for the body's values to be used; for
                // example HTTP 404 with {"error":{"err_code":7}} yields err_code 404 and an empty
                // description.
                if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                    val jsonErrCode = json.getJSONObject("error").getInt("err_code")
                    val errDesc = json.getJSONObject("error").getString("err_desc")
                    TotoCheck2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            err_code = jsonErrCode
                            err_desc = errDesc
                        }
                    }
                } else {
                    TotoCheck2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            err_code = response.code()
                            err_desc = ""
                        }
                    }
                }
            }
        }
    }

    /**
     * This follows the same retry and null rules as checkToto, sending hash and sum with the
     * parameters.
     */
    override fun saveToto(parameters: HashMap<String, Long>, hash: String, sum: Int): Base2Response? {
        try {
            var response: Response<TotoSave2Response>? = service.totoSave(parameters, hash, sum).execute()
            var result = getTotoSaveFromResponse(response)
            if (api.login != null) {
                // Session rejected: drop the auth and retry once
                if (result?.error?.err_code == 401 || result?.error?.err_code == 403) {
                    api.invalidateAuth()
                    // The retry resends the same parameters, hash and sum unchanged.
                    response = service.totoSave(parameters, hash, sum).execute()
                    if (response == null) {
                        return null
                    }
                    result = getTotoSaveFromResponse(response)
                }
            }
            return result
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }

        return null
    }

    // Turns a non-200 response into a response object carrying only the error
    private fun getTotoSaveFromResponse(response: Response<TotoSave2Response>?): Base2Response? {
        return if (response == null) {
            null
        } else if (response.code() == 200) {
            response.body()
        } else if (response.code() == 203) {
            TotoSave2Response::class.java.newInstance().apply {
                error = Base2Response.ErrorObject().apply {
                    err_code = 203
                    err_desc = ""
                }
            }
        } else {
            // The mapping matches the check converter: a missing error body gives null, and a body
            // that is not a JSON object throws JSONException out to saveToto.
            response.errorBody()?.string()?.let {
                val json = JSONObject(it)
                if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                    val jsonErrCode = json.getJSONObject("error").getInt("err_code")
                    val errDesc = json.getJSONObject("error").getString("err_desc")
                    TotoSave2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            err_code = jsonErrCode
                            err_desc = errDesc
                        }
                    }
                } else {
                    TotoSave2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            err_code = response.code()
                            err_desc = ""
                        }
                    }
                }
            }
        }
    }
}
