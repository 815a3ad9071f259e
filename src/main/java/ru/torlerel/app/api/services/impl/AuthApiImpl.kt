/*
 * Sends the login, registration, password-change and password-recovery requests through Retrofit
 * services and turns every HTTP outcome into one response object or null. Each method runs its
 * call synchronously inside api.run. On HTTP 200 it returns the parsed body. On any other status
 * it builds an empty response by reflection and fills its error object from HTTP 203, from the
 * JSON error body, or from the bare status code. Network and JSON failures become null, so callers
 * must treat null as "no usable answer". Only changePassword writes to shared state, storing the
 * new password on api when the result carries error code 0.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Auth2Response
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.ChangePassword2Response
import ru.torlerel.app.api.response.api2.PasswordRecovery2Response
import ru.torlerel.app.api.response.api2.Registration2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * service carries every call except the password change, which is the only one that goes through
 * sessionService; api supplies the run receiver and the setPassword target.
 */
class AuthApiImpl(
    val api: TorlerelApi,
    val service: ITorlerelAPI2,
    val sessionService: ITorlerelAPI2WithSession
) : AuthApi {

    /**
     * newInstance on the response class can throw these reflection exceptions, and the catch
     * clauses below do not handle them, so they reach the caller instead of becoming null.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun auth(login: String, password: String): Auth2Response? {
        // run is inline, so the return on the when leaves auth directly with the chosen value;
        // only the catch branches hand their null back as run's result.
        return api.run {
            try {
                // execute blocks the calling thread until the whole exchange has finished.
                val response = service.auth(login, password).execute()
                return when {
                    response == null -> null
                    // A 200 yields the deserialized body as it is; that body may be null and may
                    // still carry its own error field, which changePassword checks.
                    response.code() == 200 -> response.body()
                    // HTTP 203 is treated as a failure with err_code 203 and an empty description,
                    // without reading any body.
                    response.code() == 203 -> Auth2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            this.err_code = 203
                            this.err_desc = ""
                        }
                    }
                    else -> {
                        // string() reads and closes the error body, so it can be consumed only
                        // once; a missing error body ends in null rather than an error object.
                        val result = response.errorBody()?.string()
                        if (result != null) {
                            val jObjError = JSONObject(result)
                            // The server's values are used only if both err_code and err_desc are
                            // present. For example, a 400 with
                            // {"error":{"err_code":12,"err_desc":"x"}} gives code 12 and "x". A
                            // non-numeric err_code makes getInt throw JSONException, and the call
                            // then returns null.
                            if (jObjError.has("error") && jObjError.getJSONObject("error").has("err_code") && jObjError.getJSONObject("error").has("err_desc")) {
                                val code = jObjError.getJSONObject("error").getInt("err_code")
                                val mess = jObjError.getJSONObject("error").getString("err_desc")
                                Auth2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = code
                                        this.err_desc = mess
                                    }
                                }
                            } else {
                                // Valid JSON without the full error object falls back to the HTTP
                                // status, so a 500 with body {} gives err_code 500 and an empty
                                // description.
                                Auth2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = response.code()
                                        this.err_desc = ""
                                    }
                                }
                            }
                        } else
                            null
                    }
                }
            } catch (e: IOException) {
                // Connection failures and failures while reading the error body land here; the
                // trace is only printed, and the caller gets the same null as for a missing error
                // body.
                e.printStackTrace()
                null
            } catch (e: JSONException) {
                // Reached when the error body is not JSON, such as an HTML error page, or when
                // err_code cannot be read as an int.
                logException(e)
                null
            }
        }
    }

    /**
     * @param promo can be null
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun register(phone: String, currency: Int, promo: String?): Registration2Response? {
        return api.run {
            try {
                // A null promo selects the two-argument registration call; any non-null promo,
                // even an empty one, is sent as the third argument.
                val response = (promo?.let { service.registration(phone, currency, it) } ?: service.registration(phone, currency)).execute()
                return when {
                    response == null -> null
                    response.code() == 200 -> response.body()
                    response.code() == 203 -> Registration2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            this.err_code = 203
                            this.err_desc = ""
                        }
                    }
                    else -> {
                        val result = response.errorBody()?.string()
                        if (result != null) {
                            val jObjError = JSONObject(result)
                            if (jObjError.has("error") && jObjError.getJSONObject("error").has("err_code") && jObjError.getJSONObject("error").has("err_desc")) {
                                val code = jObjError.getJSONObject("error").getInt("err_code")
                                val message = jObjError.getJSONObject("error").getString("err_desc")
                                Registration2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = code
                                        this.err_desc = message
                                    }
                                }
                            } else {
                                Registration2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = response.code()
                                        this.err_desc = ""
                                    }
                                }
                            }
                        } else
                            null
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: JSONException) {
                logException(e)
                null
            }
        }
    }

    override fun changePassword(old_pass: String, new_pass: String): ChangePassword2Response? {
        return api.run {
            try {
                val response = sessionService.changePassword(old_pass, new_pass).execute()
                // Unlike the other methods, this when has no return, so its value flows out of run
                // into also; a non-local return here would skip the password update below.
                when {
                    response == null -> null
                    response.code() == 200 -> response.body()
                    response.code() == 203 -> ChangePassword2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            this.err_code = 203
                            this.err_desc = ""
                        }
                    }
                    else -> {
                        val result = response.errorBody()?.string()
                        if (result != null) {
                            val jObjError = JSONObject(result)
                            if (jObjError.has("error") && jObjError.getJSONObject("error").has("err_code") && jObjError.getJSONObject("error").has("err_desc")) {
                                val code = jObjError.getJSONObject("error").getInt("err_code")
                                val mess = jObjError.getJSONObject("error").getString("err_desc")
                                ChangePassword2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = code
                                        this.err_desc = mess
                                    }
                                }
                            } else {
                                ChangePassword2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = response.code()
                                        this.err_desc = ""
                                    }
                                }
                            }
                        } else
                            null
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: JSONException) {
                logException(e)
                null
            }
        }.also {
            // The stored password changes only when the result has an error object with err_code
            // 0. A null result, a null error object, or a 203 (err_code 203) leaves it untouched.
            if (it?.error?.err_code == 0) {
                api.setPassword(new_pass)
            }
        }
    }

    override fun recoverPassword(kind: String, data: String): PasswordRecovery2Response? {
        return api.run {
            try {
                // kind and data go to the service unchanged, and the handling below matches auth
                // case for case.
                val response = service.recoverPassword(kind, data).execute()
                return when {
                    response == null -> null
                    response.code() == 200 -> response.body()
                    response.code() == 203 -> PasswordRecovery2Response::class.java.newInstance().apply {
                        error = Base2Response.ErrorObject().apply {
                            this.err_code = 203
                            this.err_desc = ""
                        }
                    }
                    else -> {
                        val result = response.errorBody()?.string()
                        if (result != null) {
                            val jObjError = JSONObject(result)
                            if (jObjError.has("error") && jObjError.getJSONObject("error").has("err_code") && jObjError.getJSONObject("error").has("err_desc")) {
                                val code = jObjError.getJSONObject("error").getInt("err_code")
                                val mess = jObjError.getJSONObject("error").getString("err_desc")
                                PasswordRecovery2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = code
                                        this.err_desc = mess
                                    }
                                }
                            } else {
                                PasswordRecovery2Response::class.java.newInstance().apply {
                                    error = Base2Response.ErrorObject().apply {
                                        this.err_code = response.code()
                                        this.err_desc = ""
                                    }
                                }
                            }
                        } else
                            null
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: JSONException) {
                logException(e)
                null
            }
        }
    }

}
