/*
 * Wraps five blocking Retrofit calls on ITorlerelAPI2WithSession (sports, champs, matches, slice
 * and stakes) and turns each HTTP outcome into one nullable response object. Each method runs its
 * call on the calling thread with execute(), so the caller waits until the request finishes. A 200
 * returns the parsed body. A 203 or any other status returns a newly built response that carries
 * only an ErrorObject. Network and JSON parse failures are logged and become null. The error
 * responses are built by reflection with newInstance(), and its exceptions are declared, not
 * caught.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Champs2Response
import ru.torlerel.app.api.response.api2.Matches2Response
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.api.response.api2.Sports2Response
import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * Every method here uses the same status-to-result mapping, so any change to error handling has to
 * be repeated in all five.
 */
class LineApiImpl(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : LineApi {

    /**
     * These declared exceptions come from Class.newInstance(), which builds the error responses
     * below; they are not caught here and reach the caller.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun getSports(isLive: Boolean): Sports2Response? {
        return  try {

            // isLive is sent as the string "1" when true and "0" otherwise.
            val response: Response<Sports2Response>?

            response = service.sports(if (isLive) "1" else "0").execute()

            // The 200 and 203 branches come before the generic branch, so a 203 never reaches
            // error-body parsing.
            when {
                response == null -> null
                response.code() == 200 -> response.body()
                // A 203 counts as an error with code 203 and an empty description, even though
                // HTTP treats it as a success status; its body is ignored.
                response.code() == 203 -> {
                    Sports2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = 203; this.err_desc = "" } }
                }
                else -> {
                    // string() consumes the error body, so it can be read only once; a missing
                    // body makes the whole result null through the let below.
                    val errorResponse = response.errorBody()?.string()

                    errorResponse?.let {
                        // An error body that is not JSON makes this throw JSONException, which the
                        // catch below turns into null.
                        val jsonError = JSONObject(errorResponse)
                        // The server's code and text are used only when the body has an error
                        // object holding both keys; for example
                        // {"error":{"err_code":5,"err_desc":"x"}} gives err_code 5 and err_desc
                        // "x".
                        if(jsonError.has("error") && jsonError.getJSONObject("error").has("err_code") && jsonError.getJSONObject("error").has("err_desc")) {
                            val err_code = jsonError.getJSONObject("error").getInt("err_code")
                            val err_desc = jsonError.getJSONObject("error").getString("err_desc")
                            Sports2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc } }
                        } else {
                            // Otherwise the HTTP status becomes the code, so a 500 with body {}
                            // yields err_code 500 and an empty description.
                            Sports2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = response.code(); this.err_desc = "" } }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Network failures such as timeouts are printed and reported as null, the same result
            // callers get when the error body is missing.
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            // JSON parse errors go through the project's logException extension instead of
            // printStackTrace, and they also yield null.
            e.logException()
            null
        }
    }


    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun getChamps(isLive: Boolean, sport_id: Long): Champs2Response? {
        return  try {

            // sport_id is sent as a decimal string, so 42L becomes "42"; the status handling
            // mirrors getSports.
            val response: Response<Champs2Response>?

            response = service.champs(if (isLive) "1" else "0", String.format("%d", sport_id)).execute()

            when {
                response == null -> null
                response.code() == 200 -> response.body()
                response.code() == 203 -> {
                    Champs2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = 203; this.err_desc = "" } }
                }
                else -> {
                    val errorResponse = response.errorBody()?.string()

                    errorResponse?.let {

                        val jsonError = JSONObject(errorResponse)
                        if(jsonError.has("error") && jsonError.getJSONObject("error").has("err_code") && jsonError.getJSONObject("error").has("err_desc")) {
                            val err_code = jsonError.getJSONObject("error").getInt("err_code")
                            val err_desc = jsonError.getJSONObject("error").getString("err_desc")
                            Champs2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc } }
                        } else {
                            Champs2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = response.code(); this.err_desc = "" } }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }


    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun getMatches(isLive: Boolean, sport_id: Long?, champ_id: Long?): Matches2Response? {
        return  try {

            // Both ids are optional: a null sport_id or champ_id reaches the service as null
            // without formatting, while a value such as 7L becomes "7".
            val response: Response<Matches2Response>?

            response = service.matches(if (isLive) "1" else "0", sport_id?.let { String.format("%d", it) }, champ_id?.let { String.format("%d", it) }).execute()

            when {
                response == null -> null
                response.code() == 200 -> response.body()
                response.code() == 203 -> {
                    Matches2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = 203; this.err_desc = "" } }
                }
                else -> {
                    val errorResponse = response.errorBody()?.string()

                    errorResponse?.let {

                        val jsonError = JSONObject(errorResponse)
                        if(jsonError.has("error") && jsonError.getJSONObject("error").has("err_code") && jsonError.getJSONObject("error").has("err_desc")) {
                            val err_code = jsonError.getJSONObject("error").getInt("err_code")
                            val err_desc = jsonError.getJSONObject("error").getString("err_desc")
                            Matches2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc } }
                        } else {
                            Matches2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = response.code(); this.err_desc = "" } }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun getSlice2(sport_id: Long?): Slice2Response? {
        return  try {

            // Unlike the other calls, this request sends a fixed first argument of 1 and passes
            // sport_id as a Long, possibly null, with no string formatting.
            val response: Response<Slice2Response>?

            response = service.slice(1, sport_id).execute()

            when {
                response == null -> null
                response.code() == 200 -> response.body()
                response.code() == 203 -> {
                    Slice2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = 203; this.err_desc = "" } }
                }
                else -> {
                    val errorResponse = response.errorBody()?.string()

                    errorResponse?.let {

                        val jsonError = JSONObject(errorResponse)
                        if(jsonError.has("error") && jsonError.getJSONObject("error").has("err_code") && jsonError.getJSONObject("error").has("err_desc")) {
                            val err_code = jsonError.getJSONObject("error").getInt("err_code")
                            val err_desc = jsonError.getJSONObject("error").getString("err_desc")
                            Slice2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc } }
                        } else {
                            Slice2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = response.code(); this.err_desc = "" } }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }


    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun getStakes2(isLive: Boolean, id: Long, sport_id: Long): Stakes2Response? {
        return  try {

            // The argument order differs from this method's signature: the service receives the
            // live flag, then sport_id, then id.
            val response: Response<Stakes2Response>?

            response = service.stakes(if(isLive) "1" else "0", sport_id, id).execute()

            when {
                response == null -> null
                response.code() == 200 -> response.body()
                response.code() == 203 -> {
                    Stakes2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = 203; this.err_desc = "" } }
                }
                else -> {
                    val errorResponse = response.errorBody()?.string()

                    errorResponse?.let {

                        val jsonError = JSONObject(errorResponse)
                        if(jsonError.has("error") && jsonError.getJSONObject("error").has("err_code") && jsonError.getJSONObject("error").has("err_desc")) {
                            val err_code = jsonError.getJSONObject("error").getInt("err_code")
                            val err_desc = jsonError.getJSONObject("error").getString("err_desc")
                            Stakes2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc } }
                        } else {
                            Stakes2Response::class.java.newInstance().apply { this.error = Base2Response.ErrorObject().apply { this.err_code = response.code(); this.err_desc = "" } }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }


}
