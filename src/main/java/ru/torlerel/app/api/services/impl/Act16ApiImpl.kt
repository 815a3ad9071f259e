/*
 * Runs the act16 requests through Retrofit: act16Access uses service and the rest use
 * sessionService. Methods that return a Call only build the request and leave the caller to run
 * it. The others call execute(), which blocks the calling thread, and turn network or JSON
 * failures into null. act16Join and act16Add fold HTTP status codes into an Act16Response error
 * object, so callers read one type for both success and failure.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.act16.Act16AccessResponse
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListPeriodResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListResponse
import ru.torlerel.app.api.response.api2.act16.Act16Response
import ru.torlerel.app.api.response.api2.act16.Act16RulesResponse
import ru.torlerel.app.api.response.api2.act16.Act16ShowPeriodResponse
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

class Act16ApiImpl(
    val api:TorlerelApi,
    val sessionService: ITorlerelAPI2WithSession,
    val service: ITorlerelAPI2
):Act16Api{
    /**
     * Class.newInstance() below can throw IllegalAccessException and InstantiationException. They
     * are not caught here, so they reach the caller.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun act16Join(cid: Long?): Act16Response? {
        return try {
            var resultText: String? = ""
            // Sends the join request for cid synchronously; a null cid is passed to the service as
            // it is.
            val response = sessionService.act16Join(cid).execute()
            if (response == null ) {
                null
            } else if (response.code() == 200) {
                response.body()
            } else if (response.code() == 203) {
                // newInstance() needs Act16Response to have an accessible no-argument constructor.
                val response = Act16Response::class.java.newInstance()
                response.error = Base2Response.ErrorObject().apply { err_code=203; err_desc="" }
                response
            } else {
                // Any other status reads the error body as text. string() consumes the body, so it
                // can be read only once.
                resultText = response.errorBody()?.string()
                if (resultText == null) null else run {
                    // An empty or non-JSON body makes the JSONObject constructor throw
                    // JSONException, which ends in null below.
                    val json = JSONObject(resultText)
                    // For example, a body of {"error":{"err_code":5,"err_desc":"closed"}} gives an
                    // error object with code 5 and description closed. getInt also accepts a
                    // numeric string such as "5".
                    if (json.has("error") && json.getJSONObject("error").has("err_code") && json.getJSONObject("error").has(
                            "err_desc"
                        )
                    ) {
                        val err_code = json.getJSONObject("error").getInt("err_code")
                        val err_desc = json.getJSONObject("error").getString("err_desc")
                        val response = Act16Response::class.java.newInstance()
                        response.error =
                            Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc }
                        response
                    } else {
                        // Valid JSON without the full error object falls back to the HTTP status.
                        // A 500 reply with {"message":"x"} gives err_code 500 and an empty
                        // err_desc.
                        val code = response.code()
                        val response = Act16Response::class.java.newInstance()
                        response.error = Base2Response.ErrorObject().apply { this.err_code = code; this.err_desc = "" }
                        response
                    }
                }
            }
        }catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }

    /**
     * Returns a Call that has not been run yet; the fixed argument "dummy" is sent unchanged on
     * every request.
     */
    override fun act16List(): Call<Act16ListResponse> {
        return sessionService.act16List("dummy")
    }

    override fun act16Winner(): Call<Act16ListResponse> {
        return sessionService.act16Winner("dummy")
    }

    override fun act16Detail(login: String, id: Long?): Call<Act16DetailResponse> {
        return sessionService.act16Detail(login, id)
    }

    override fun act16ListPeriod(): Call<Act16ListPeriodResponse> {
        return sessionService.act16ListPeriod("dummy")
    }

    override fun act16ShowPeriod(period: Int): Call<Act16ShowPeriodResponse> {
        return sessionService.act16ShowPeriod(period)
    }

    /**
     * Uses the same status mapping as act16Join: 200 gives the body, 203 gives a code-203 error,
     * and other codes give the parsed error or the status code. IO and JSON failures give null.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun act16Add(cid: Long): Act16Response? {
        return try {
            var resultText: String? = ""
            val response = sessionService.act16Add(cid).execute()
            if (response == null ) {
                null
            } else if (response.code() == 200) {
                response.body()
            } else if (response.code() == 203) {
                val response =Act16Response::class.java.newInstance()
                response.error = Base2Response.ErrorObject().apply { err_code=203; err_desc="" }
                response
            } else {
                resultText = response.errorBody()?.string()
                if (resultText == null) null else run {
                    val json = JSONObject(resultText)
                    if (json.has("error") && json.getJSONObject("error").has("err_code") && json.getJSONObject("error").has(
                            "err_desc"
                        )
                    ) {
                        val err_code = json.getJSONObject("error").getInt("err_code")
                        val err_desc = json.getJSONObject("error").getString("err_desc")
                        val response = Act16Response::class.java.newInstance()
                        response.error =
                            Base2Response.ErrorObject().apply { this.err_code = err_code; this.err_desc = err_desc }
                        response
                    } else {
                        val code = response.code()
                        val response = Act16Response::class.java.newInstance()
                        response.error = Base2Response.ErrorObject().apply { this.err_code = code; this.err_desc = "" }
                        response
                    }
                }
            }
        }catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }

    /**
     * Any status other than success yields null, since Retrofit's body() is null then, and the
     * error body is never read.
     */
    override fun act16Rules(): Act16RulesResponse? {
        return try {
            val response=sessionService.act16Rules("dummy").execute()
            response?.body()
        }catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }

    /**
     * Handled the same way as act16Rules, but goes through service rather than sessionService.
     */
    override fun act16Access(): Act16AccessResponse? {
        return try {
            val response=service.act16Access("dummy").execute()
            response?.body()
        }catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.logException()
            null
        }
    }
}
