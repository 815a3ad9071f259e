package ru.torlerel.app.api.services.impl

import java.io.IOException

import org.apache.http.util.EncodingUtils
import org.json.JSONException
import org.json.JSONObject

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.BaseResponse
import ru.torlerel.app.api.response.MatchResultResponse
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Base2Response.ErrorObject
import ru.torlerel.app.api.response.api2.BetGames2Response
import ru.torlerel.app.api.response.api2.Cashout2Response
import ru.torlerel.app.api.response.api2.Freebet2Response
import ru.torlerel.app.api.response.api2.Search2Response
import ru.torlerel.app.api.response.api2.SetSpec2Response
import ru.torlerel.app.api.response.api2.Spec2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession
import ru.torlerel.app.api.services.retrofit.ITorlerelWithSessionService

/**
 * Wraps the session-bound v2 endpoints (sessionService) and one older endpoint (oldSessionService)
 * behind MiscApi, turning each HTTP outcome into either a typed response or null. The v2 methods
 * share one mapping: status 200 gives the parsed body, 203 gives a synthetic error, and any other
 * status gives an error built from the JSON error body. Only getBetGames and setSpec read
 * api.login and call api.invalidateAuth for a single repeat of the request; the other methods make
 * exactly one call.
 */
class MiscApiImpl(

    val api: TorlerelApi,
    val oldSessionService: ITorlerelWithSessionService,
    val service: ITorlerelAPI2,
    val sessionService: ITorlerelAPI2WithSession

) : MiscApi {

    /**
     * Runs the request and maps its outcome, and if a user is logged in and the result carries
     * err_code 401 or 403, repeats the request once and maps it the same way. The repeat's result
     * replaces the first one, even if it fails again.
     */
    override fun getBetGames(): BetGames2Response? {
        var response: Base2Response? = null
        try {
            // execute() is synchronous, so this method blocks the calling thread until the
            // response arrives or an IOException is thrown.
            val apiResponse = sessionService.getBetGames(1, 0, 0).execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                // A 200 whose body is null leaves response null, so the caller gets null rather
                // than an error object.
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                // Status 203 never reaches the error-body parsing. It becomes an error object with
                // err_code 203 and an empty err_desc, built by reflection, so BetGames2Response
                // needs a public no-argument constructor.
                val errorResponse = BetGames2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                // string() reads and consumes the error body, so it can be read only once per
                // response. A missing error body makes the method return null.
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    // If the error body is not a JSON object, this constructor throws
                    // JSONException, which is caught at the end and turns the result into null.
                    val json = JSONObject(err)
                    // The server's own code and text are used only when the "error" object has
                    // both err_code and err_desc. If either key is missing, the HTTP status is
                    // used as err_code with an empty description. For example, a 500 with body
                    // {"error":{"err_code":7}} yields err_code 500.
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = BetGames2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = BetGames2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    response = null
                }
            }
            // The repeat is tried only while api.login is non-null and a response object exists.
            // Null results from a missing body or from the caught exceptions skip it.
            if (api.login != null && response != null) {
                // err1 and err2 read the same err_code, so the check below passes for 401 or 403
                // from either source. For example, HTTP 401 with body {"msg":"x"} falls back to
                // err_code 401 and triggers the repeat. HTTP 401 with body
                // {"error":{"err_code":5,"err_desc":"d"}} yields 5 and does not.
                val err1 = if (response!!.error != null) {
                    response!!.error!!.err_code
                } else {
                    null
                }
                val err2 = if (response!!.error != null) {
                    response!!.error!!.err_code
                } else {
                    null
                }
                if (err1 == 401 || err2 == 403) {
                    // Делаем ретрай с обновлением токенов и прочим
                    api.invalidateAuth()
                    // This is the same call with the same arguments, made after invalidateAuth.
                    // Its outcome goes through the same 200/203/error-body mapping as the first
                    // attempt, but no further repeat follows.
                    val apiResponse2 = sessionService.getBetGames(1, 0, 0).execute()
                    if (apiResponse2 == null) {
                        response =  null
                    } else if (apiResponse2.code() == 200) {
                        response =  apiResponse2.body()
                    } else if (apiResponse2.code() == 203) {
                        val errorResponse = BetGames2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = 203
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val err = apiResponse2.errorBody()?.string()
                        if (err != null) {
                            val json = JSONObject(err)
                            if (json.has("error")
                                && json.getJSONObject("error").has("err_code")
                                && json.getJSONObject("error").has("err_desc")) {
                                val errorResponse = BetGames2Response::class.java.newInstance()
                                val error = ErrorObject()
                                error.err_code = json.getJSONObject("error").getInt("err_code")
                                error.err_desc = json.getJSONObject("error").getString("err_desc")
                                errorResponse.error = error
                                response =  errorResponse
                            } else {
                                val errorResponse = BetGames2Response::class.java.newInstance()
                                val error = ErrorObject()
                                error.err_code = apiResponse2.code()
                                error.err_desc = ""
                                errorResponse.error = error
                                response =  errorResponse
                            }
                        } else {
                            response = null
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Network failures from either attempt land here and give null. That includes an
            // IOException from reading the error body.
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        // The safe cast gives null when response holds a different Base2Response subtype, so
        // callers only ever see a BetGames2Response or null.
        return response as? BetGames2Response
    }

    /**
     * Builds a request body locally without making any network call.
     */
    override fun getRulesData(): ByteArray {
        // api.langId is interpolated as-is, with no URL encoding, then encoded to UTF-8 bytes. For
        // example, langId 1 gives the bytes of "platforma=ANDROID1&lang_id=1".
        return EncodingUtils.getBytes("platforma=ANDROID1&lang_id=${api.langId}", "UTF-8")
    }

    /**
     * Uses the same mapping and the same single 401/403 repeat as getBetGames. The sum is sent as
     * its decimal string, so 150 becomes "150".
     */
    override fun setSpec(id: Long, sum: Int): SetSpec2Response? {
        var response: Base2Response? = null
        try {
            // id and the string form of sum are captured here and sent again unchanged by the
            // repeat below.
            val apiResponse = sessionService.setSpec(id, sum.toString()).execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                val errorResponse = SetSpec2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    val json = JSONObject(err)
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = SetSpec2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = SetSpec2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    response = null
                }
            }
            if (api.login != null && response != null) {
                val err1 = if (response!!.error != null) {
                    response!!.error!!.err_code
                } else {
                    null
                }
                val err2 = if (response!!.error != null) {
                    response!!.error!!.err_code
                } else {
                    null
                }
                if (err1 == 401 || err2 == 403) {
                    // Делаем ретрай с обновлением токенов и прочим
                    api.invalidateAuth()
                    // The repeat's result overwrites the first attempt's error. A second 401 or
                    // 403 is returned to the caller as an error object.
                    val apiResponse2 = sessionService.setSpec(id, sum.toString()).execute()
                    if (apiResponse2 == null) {
                        response =  null
                    } else if (apiResponse2.code() == 200) {
                        response =  apiResponse2.body()
                    } else if (apiResponse2.code() == 203) {
                        val errorResponse = SetSpec2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = 203
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val err = apiResponse2.errorBody()?.string()
                        if (err != null) {
                            val json = JSONObject(err)
                            if (json.has("error")
                                && json.getJSONObject("error").has("err_code")
                                && json.getJSONObject("error").has("err_desc")) {
                                val errorResponse = SetSpec2Response::class.java.newInstance()
                                val error = ErrorObject()
                                error.err_code = json.getJSONObject("error").getInt("err_code")
                                error.err_desc = json.getJSONObject("error").getString("err_desc")
                                errorResponse.error = error
                                response =  errorResponse
                            } else {
                                val errorResponse = SetSpec2Response::class.java.newInstance()
                                val error = ErrorObject()
                                error.err_code = apiResponse2.code()
                                error.err_desc = ""
                                errorResponse.error = error
                                response =  errorResponse
                            }
                        } else {
                            response = null
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Either attempt's IOException discards any earlier result and returns null.
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        return response as? SetSpec2Response
    }

    /**
     * Maps the outcome with the shared 200/203/error-body rules but has no login check and no
     * repeat, so a 401 or 403 reaches the caller as an error object.
     */
    override fun getSpec(): Spec2Response? {
        var response: Base2Response? = null
        try {
            // This is the only request the method makes. On failure the result depends only on
            // this one response.
            val apiResponse = sessionService.spec("dummy").execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                val errorResponse = Spec2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    val json = JSONObject(err)
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = Spec2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = Spec2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    response = null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        // Returns null for any result that is not a Spec2Response, including the null produced by
        // the caught exceptions.
        return response as? Spec2Response
    }

    /**
     * Follows the same single-attempt mapping as getSpec, producing Freebet2Response error objects
     * for 203 and other non-200 statuses.
     */
    override fun getFreebet(): Freebet2Response? {
        var response: Base2Response? = null
        try {
            // Any non-200 status other than 203 needs a readable JSON error body. Otherwise the
            // method returns null, either because the body is missing or because JSONException was
            // caught.
            val apiResponse = sessionService.freebet("dummy").execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                val errorResponse = Freebet2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    val json = JSONObject(err)
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = Freebet2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = Freebet2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    response = null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        return response as? Freebet2Response
    }

    /**
     * Sends id and amount once and maps the outcome like getSpec. There is no repeat after 401 or
     * 403, so the request is never sent twice by this method.
     */
    override fun cashout(id: Int, amount: String): Cashout2Response? {
        var response: Base2Response? = null
        try {
            // amount is passed exactly as the caller gave it, with no formatting or validation
            // here.
            val apiResponse = sessionService.cashout(id, amount).execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                val errorResponse = Cashout2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    val json = JSONObject(err)
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = Cashout2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = Cashout2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    // A non-200, non-203 response with no error body gives null, not an error
                    // object. Callers therefore cannot tell this case apart from a network
                    // failure.
                    response = null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        return response as? Cashout2Response
    }

    /**
     * Performs one search request and maps the outcome with the shared rules, with no login check
     * and no repeat.
     */
    override fun getSearch(query: String): Search2Response? {
        var response: Base2Response? = null
        try {
            // query is passed unchanged, and an empty string is sent as-is.
            val apiResponse = sessionService.search(query).execute()
            if (apiResponse == null) {
                response =  null
            } else if (apiResponse.code() == 200) {
                response =  apiResponse.body()
            } else if (apiResponse.code() == 203) {
                val errorResponse = Search2Response::class.java.newInstance()
                val error = ErrorObject()
                error.err_code = 203
                error.err_desc = ""
                errorResponse.error = error
                response =  errorResponse
            } else {
                val err = apiResponse.errorBody()?.string()
                if (err != null) {
                    val json = JSONObject(err)
                    if (json.has("error")
                        && json.getJSONObject("error").has("err_code")
                        && json.getJSONObject("error").has("err_desc")) {
                        val errorResponse = Search2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = json.getJSONObject("error").getInt("err_code")
                        error.err_desc = json.getJSONObject("error").getString("err_desc")
                        errorResponse.error = error
                        response =  errorResponse
                    } else {
                        val errorResponse = Search2Response::class.java.newInstance()
                        val error = ErrorObject()
                        error.err_code = apiResponse.code()
                        error.err_desc = ""
                        errorResponse.error = error
                        response =  errorResponse
                    }
                } else {
                    response = null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            e.logException()
            response = null
        }
        // Returns the body on 200, an error-carrying Search2Response on other statuses with usable
        // error data, and null in every other case.
        return response as? Search2Response
    }

    /**
     * Uses the older session service and skips the status-code mapping entirely. A non-successful
     * response yields null because Retrofit's body() is null for those responses.
     */
    override fun matchResult(matchid: Long?): MatchResultResponse? {
        var response: BaseResponse? = null
        try {
            // matchid may be null and is forwarded unchanged to the service.
            val apiResponse = oldSessionService.matchResult(matchid).execute()
            if (apiResponse == null) {
                response =  null
            } else {
                // No 203 or error-body handling happens here, so server error details are dropped
                // and the caller sees only null.
                response =  apiResponse.body()
            }
        } catch (e: IOException) {
            // Only IOException is caught, and it is logged through logException rather than
            // printed.
            e.logException()
            response = null
        }
        // The safe cast returns null if the body is not a MatchResultResponse.
        return response as? MatchResultResponse
    }

}
