/*
 * Sends basket and betting requests through the ITorlerelAPI2WithSession Retrofit service and
 * turns each HTTP outcome into a response object or null. execute() blocks the calling thread
 * until the exchange ends. Each method builds its request arguments, sends the request, then
 * branches on the status code, reading the server's JSON error object from the error body when the
 * status is neither 200 nor 203. addToBasket and the three fast-bet methods also retry once: when
 * api.login is set and the mapped error code is 401 or 403, they call api.invalidateAuth() and
 * send the identical request again. The fast-bet and save calls read api.basketChanges() and
 * api.basketHandicaps() at request time, so state held by TorlerelApi shapes every such request.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Basket2Response
import ru.torlerel.app.api.response.api2.Basket2SaveResponse
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * Implements BasketApi on top of ITorlerelAPI2WithSession. Every method maps the outcome to one
 * shape. A 200 yields the parsed body. Any other status yields an object whose error holds a code
 * and a description. null means no result could be built: a network or JSON failure, or an empty
 * body.
 */
class BasketApiImlp(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : BasketApi {

    /**
     * Fetches the basket with one request and no auth retry. The result depends on the status: 200
     * passes Retrofit's converted body through unchanged; 203 gets a built error with code 203 and
     * an empty description, without reading any body; every other status is decoded from the error
     * body. An IOException from the network or the body read, and a JSONException from parsing,
     * are both caught and end in the trailing return null.
     */
    override fun getBasket(): Basket2Response? {
        try {
            // The elvis return covers a null Response, because execute() is a Java method whose
            // result Kotlin does not null-check. The "dummy" argument is sent as given on every
            // basket read.
            val response = service.basket("dummy").execute()
                    ?: return null

            // Only 200 and 203 are treated as success here. Other 2xx statuses, such as 201 or
            // 204, fall to else. Retrofit gives successful responses no errorBody(), so those
            // statuses produce null rather than an error object.
            when (response.code()) {
                200 -> {
                    return response.body()
                }

                // 203 counts as a success status in Retrofit, so errorBody() would be null; the
                // error object is therefore built here instead of falling through to else.
                // Class.newInstance creates the object by reflection and needs an accessible
                // no-argument constructor.
                203 -> {
                    return Basket2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                }

                else -> {
                    // string() reads the whole error stream into memory and can be consumed only
                    // once, so the text is kept in error_body for every later check. A missing
                    // error body ends the call with null.
                    val error_body = response.errorBody()?.string()
                            ?: return null

                    // JSONObject throws JSONException when the text is not a JSON object, for
                    // example an HTML error page. The catch below turns that into null, so a
                    // non-JSON error body yields null rather than an error object carrying the
                    // HTTP status.
                    val error_root = JSONObject(error_body)
                    // All three keys must be present before either value is read. Example: status
                    // 500 with body {"error":{"err_code":17,"err_desc":"busy"}} yields err_code 17
                    // and err_desc "busy". In that case the HTTP status itself is not kept
                    // anywhere.
                    if (error_root.has("error") &&
                            error_root.getJSONObject("error").has("err_code") &&
                            error_root.getJSONObject("error").has("err_desc")) {
                        // getInt accepts a number or a numeric string. A non-numeric err_code, or
                        // an "error" value that is not an object, throws JSONException, and the
                        // method then returns null.
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        return Basket2Response::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        // Used when the JSON lacks the expected shape: the HTTP status becomes
                        // err_code with an empty description. For example, a 500 with body {}
                        // yields err_code 500 and err_desc "".
                        return Basket2Response::class.java.newInstance().also {
                            it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                it.err_code = response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Network and stream failures only go to printStackTrace; JSON failures go to
            // logException instead.
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        // Reached only after one of the catches, since every branch of the when returns.
        return null
    }

    /**
     * Runs the same steps as getBasket against the same service.basket("dummy") call, with the
     * same status mapping and the same null cases.
     */
    override fun getBasketResponse(): Basket2Response? {
        try {
            val response = service.basket("dummy").execute()
                    ?: return null

            when (response.code()) {
                200 -> {
                    return response.body()
                }

                203 -> {
                    return Basket2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                }

                else -> {
                    val error_body = response.errorBody()?.string()
                            ?: return null

                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") &&
                            error_root.getJSONObject("error").has("err_code") &&
                            error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        return Basket2Response::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        return Basket2Response::class.java.newInstance().also {
                            it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                it.err_code = response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Clears the basket through service.basketClear("dummy") and maps the outcome exactly as
     * getBasket does. A 200 returns the converted body. A 203 or a decodable error body returns a
     * built Basket2Response. A missing or unparsable error body, or an I/O failure, returns null.
     * No auth retry is attempted.
     */
    override fun clearBasket(): Basket2Response? {
        try {
            // Takes the same placeholder argument as the basket read; only the service method
            // differs.
            val response = service.basketClear("dummy").execute()
                    ?: return null

            when (response.code()) {
                200 -> {
                    return response.body()
                }

                203 -> {
                    return Basket2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                }

                else -> {
                    val error_body = response.errorBody()?.string()
                            ?: return null

                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") &&
                            error_root.getJSONObject("error").has("err_code") &&
                            error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        return Basket2Response::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        return Basket2Response::class.java.newInstance().also {
                            it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                it.err_code = response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Adds one outcome and stake to the basket. The first response is mapped into response_api,
     * may be replaced by one retry after an auth error, and is finally narrowed to
     * Basket2Response. The result is null for any of these: a null Response, a missing error body,
     * an I/O or JSON failure in either attempt, or a response_api that is not a Basket2Response.
     */
    override fun addToBasket(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String): Basket2Response? {
        // Locale.US keeps the decimal separator a dot whatever the device locale, and %.2f keeps
        // two decimal places. Example: apid "A1", value 1.5, live true gives [["A1",1.50,1]]. The
        // retry reuses this string unchanged.
        val add_coef_ids = String.format(Locale.US, "[[\"%s\",%.2f,%d]]", apid, value, if (live) 1 else 0)
        // Stays null unless the narrowing step at the end is reached; any caught exception skips
        // that assignment.
        var response: Basket2Response? = null;
        // Typed Base2Response? so the retry branch can reassign it and the final when can test its
        // runtime type.
        var response_api: Base2Response?

        try {
            // sport_id is sent as its decimal text through the string template; sum is passed
            // through unparsed.
            val service_response = service.basketAdd(add_coef_ids, "$sport_id", sum).execute()

            // Uses the same status mapping as getBasket, written as an expression so the result is
            // stored rather than returned. In the null cases response_api becomes null, and the
            // retry check below then sees no error code.
            response_api = if (service_response == null) {
                null
            } else if (service_response.code() == 200) {
                service_response.body()
            } else if (service_response.code() == 203) {
                Basket2Response::class.java.newInstance().also {
                    it.error = Base2Response.ErrorObject().also {
                        it.err_code = 203
                        it.err_desc = ""
                    }
                }
            } else {
                // In this expression form, a missing error body sets response_api to null instead
                // of returning early.
                val error_body = service_response.errorBody()?.string()
                if (error_body == null) {
                    null
                } else {
                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") &&
                            error_root.getJSONObject("error").has("err_code") &&
                            error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        Basket2Response::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        Basket2Response::class.java.newInstance().also {
                            it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                it.err_code = service_response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }

            // Разлогиниться если можно и запросить заново
            if (api.login != null && (response_api?.error?.err_code == 401 || response_api?.error?.err_code == 403)) {
                // The retry runs only when api.login is non-null and the mapped err_code is 401 or
                // 403. That code can come from the JSON error object or from the HTTP status
                // fallback. A 203 or a null response_api never triggers the retry. invalidateAuth
                // runs before the second request, so that request is sent after api has reset its
                // session state.
                api.invalidateAuth()

                // Exactly one retry, with the same arguments. Its outcome replaces the first one
                // entirely, even when it is null or another 401, and no further attempt follows.
                val service_response_second = service.basketAdd(add_coef_ids, "$sport_id", sum).execute()

                // Maps the second response the same way. An IOException here leaves response null,
                // even though the first attempt had produced an error object.
                response_api = if (service_response_second == null) {
                    null
                } else if (service_response_second.code() == 200) {
                    service_response_second.body()
                } else if (service_response_second.code() == 203) {
                    Basket2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                } else {
                    val error_body = service_response_second.errorBody()?.string()
                    if (error_body == null) {
                        null
                    } else {
                        val error_root = JSONObject(error_body)
                        if (error_root.has("error") &&
                                error_root.getJSONObject("error").has("err_code") &&
                                error_root.getJSONObject("error").has("err_desc")) {
                            val code = error_root.getJSONObject("error").getInt("err_code")
                            val desc = error_root.getJSONObject("error").getString("err_desc")
                            Basket2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = code
                                    it.err_desc = desc
                                }
                            }
                        } else {
                            Basket2Response::class.java.newInstance().also {
                                it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                    it.err_code = service_response_second.code()
                                    it.err_desc = ""
                                }
                            }
                        }
                    }
                }
            }

            // response_api holds whatever body() produced or a built Basket2Response. Only a
            // Basket2Response instance is returned; any other value becomes null.
            response = when {
                response_api == null -> null

                response_api is Basket2Response -> response_api

                else -> null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        // Returns the narrowed value, or null when an exception skipped the assignment above.
        return response
    }

    /**
     * Removes one outcome from the basket, with no sport_id, no sum and no auth retry. It builds
     * the same one-element encoding as addToBasket, so removing with the arguments used for adding
     * sends an identical payload. The try is an expression: early returns inside it exit the
     * function directly, while the catch branches supply null as its value.
     */
    override fun removeFromBasket(apid: String, value: Double?, live: Boolean): Basket2Response? {
        // Same format as addToBasket. Example: apid "A1", value 2.0, live false gives
        // [["A1",2.00,0]].
        val removeCoefIds = String.format(Locale.US, "[[\"%s\",%.2f,%d]]", apid, value, if (live) 1 else 0)
        return try {
            val response = service.basketDelete(removeCoefIds).execute()
                    ?: return null

            when (response.code()) {
                200 -> {
                    return response.body()
                }

                203 -> {
                    return Basket2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                }

                else -> {
                    // As in getBasket, a missing error body returns null here, and a body that is
                    // not a JSON object falls to the JSONException catch.
                    val error_body = response.errorBody()?.string()
                            ?: return null

                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") &&
                            error_root.getJSONObject("error").has("err_code") &&
                            error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        return Basket2Response::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        return Basket2Response::class.java.newInstance().also {
                            it.error = ru.torlerel.app.api.response.api2.Base2Response.ErrorObject().also {
                                it.err_code = response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Each catch block ends with null, which becomes the value of the try expression and
            // so the function result.
            null
        } catch (e: JSONException) {
            logException(e)
            null
        }
    }

    /**
     * Places a single-outcome bet through basketFast and returns a Base2Response. Like
     * addToBasket, it maps the first response and, on 401 or 403 with a login present, invalidates
     * auth and resends once. Unlike addToBasket, it returns the retry result directly, with no
     * type narrowing.
     */
    override fun makeFastBet(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String): Base2Response? {
        // Same encoding as addToBasket. Example: apid "A1", value 3.25, live false gives
        // [["A1",3.25,0]].
        val fast_coef_ids = String.format(Locale.US, "[[\"%s\",%.2f,%d]]", apid, value, if (live) 1 else 0)
        try {
            var fast_response: Base2Response? = null
            // basketChanges() and basketHandicaps() are read from api at call time. The literal 1
            // after them is the same in every fast-bet call. "" + sport_id gives the decimal text,
            // so 42 becomes "42".
            val service_response = service.basketFast(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1).execute()

            // The null initial value is overwritten at once by the same status mapping as
            // getBasket, with Base2Response as the built type.
            fast_response =
                    if (service_response == null) {
                        null
                    } else if (service_response.code() == 200) {
                        service_response.body()
                    } else if (service_response.code() == 203) {
                        // The built 203 error is a plain Base2Response made by reflection, so the
                        // caller gets an object that carries only the error.
                        Base2Response::class.java.newInstance().also {

                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = 203
                                it.err_desc = ""
                            }
                        }
                    } else {
                        val error_body = service_response.errorBody()?.string()
                        if (error_body == null) {
                            null
                        } else {
                            val error_root = JSONObject(error_body)
                            if (error_root.has("error") &&
                                    error_root.getJSONObject("error").has("err_code") &&
                                    error_root.getJSONObject("error").has("err_desc")) {
                                val code = error_root.getJSONObject("error").getInt("err_code")
                                val desc = error_root.getJSONObject("error").getString("err_desc")
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code = code
                                        it.err_desc = desc
                                    }
                                }
                            } else {
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code =service_response.code()
                                        it.err_desc = ""
                                    }
                                }
                            }
                        }
                    }
            // Разлогиниться если можно и запросить заново
            if (api.login != null && (fast_response?.error?.err_code == 401 || fast_response?.error?.err_code == 403)) {
                // Runs only when a login is present and err_code is 401 or 403. Any other outcome,
                // including null, is returned unchanged at the end.
                api.invalidateAuth()
                // basketChanges() and basketHandicaps() are called again rather than reused, so
                // the retry sends whatever they return after invalidateAuth.
                val service_response_second = service.basketFast(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1).execute()
                // Returns the retry's mapped outcome directly. A second 401 or 403 comes back as
                // an error object, with no further attempt.
                return if (service_response_second == null) {
                    null
                } else if (service_response_second.code() == 200) {
                    service_response_second.body()
                } else if (service_response_second.code() == 203) {
                    Base2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                } else {
                    val error_body = service_response_second.errorBody()?.string()
                    if (error_body == null) {
                        null
                    } else {
                        val error_root = JSONObject(error_body)
                        if (error_root.has("error") &&
                                error_root.getJSONObject("error").has("err_code") &&
                                error_root.getJSONObject("error").has("err_desc")) {
                            val code = error_root.getJSONObject("error").getInt("err_code")
                            val desc = error_root.getJSONObject("error").getString("err_desc")
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = code
                                    it.err_desc = desc
                                }
                            }
                        } else {
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = service_response_second.code()
                                    it.err_desc = ""
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no retry happened; it carries the first mapped result.
            return fast_response
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Same flow as makeFastBet, including the single retry after 401 or 403. bonus_id is passed as
     * an extra final argument to basketFast on both attempts.
     */
    override fun makeFastBetBonus(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String, bonus_id: Int): Base2Response? {
        val fast_coef_ids = String.format(Locale.US, "[[\"%s\",%.2f,%d]]", apid, value, if (live) 1 else 0)
        try {
            var fast_response: Base2Response? = null
            // Uses the basketFast overload that takes bonus_id; all other arguments match
            // makeFastBet.
            val service_response = service.basketFast(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1, bonus_id).execute()

            fast_response =
                    if (service_response == null) {
                        null
                    } else if (service_response.code() == 200) {
                        service_response.body()
                    } else if (service_response.code() == 203) {
                        Base2Response::class.java.newInstance().also {

                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = 203
                                it.err_desc = ""
                            }
                        }
                    } else {
                        val error_body = service_response.errorBody()?.string()
                        if (error_body == null) {
                            null
                        } else {
                            val error_root = JSONObject(error_body)
                            if (error_root.has("error") &&
                                    error_root.getJSONObject("error").has("err_code") &&
                                    error_root.getJSONObject("error").has("err_desc")) {
                                val code = error_root.getJSONObject("error").getInt("err_code")
                                val desc = error_root.getJSONObject("error").getString("err_desc")
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code = code
                                        it.err_desc = desc
                                    }
                                }
                            } else {
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code =service_response.code()
                                        it.err_desc = ""
                                    }
                                }
                            }
                        }
                    }
            // Разлогиниться и запросить заново
            if (api.login != null && (fast_response?.error?.err_code == 401 || fast_response?.error?.err_code == 403)) {
                // Follows makeFastBet: login check, one resend and a direct return of the second
                // result. The resend again re-reads basketChanges() and basketHandicaps() and
                // passes the same bonus_id.
                api.invalidateAuth()
                val service_response_second = service.basketFast(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1, bonus_id).execute()
                return if (service_response_second == null) {
                    null
                } else if (service_response_second.code() == 200) {
                    service_response_second.body()
                } else if (service_response_second.code() == 203) {
                    Base2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                } else {
                    val error_body = service_response_second.errorBody()?.string()
                    if (error_body == null) {
                        null
                    } else {
                        val error_root = JSONObject(error_body)
                        if (error_root.has("error") &&
                                error_root.getJSONObject("error").has("err_code") &&
                                error_root.getJSONObject("error").has("err_desc")) {
                            val code = error_root.getJSONObject("error").getInt("err_code")
                            val desc = error_root.getJSONObject("error").getString("err_desc")
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = code
                                    it.err_desc = desc
                                }
                            }
                        } else {
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = service_response_second.code()
                                    it.err_desc = ""
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no retry happened; it carries the first mapped result.
            return fast_response
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Same flow as makeFastBet, but it calls basketFastFreeBet, which takes two trailing literal 1
     * arguments. It does the same single resend after invalidateAuth on 401 or 403 when a login is
     * present.
     */
    override fun makeFastBetFreeBet(sport_id: Long?, apid: String, value: Double?, live: Boolean, sum: String): Base2Response? {
        val fast_coef_ids = String.format(Locale.US, "[[\"%s\",%.2f,%d]]", apid, value, if (live) 1 else 0)
        try {
            var fast_response: Base2Response? = null
            // Both trailing arguments are the literal 1 and stay the same on the resend.
            // basketChanges() and basketHandicaps() are read at call time.
            val service_response = service.basketFastFreeBet(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1, 1).execute()

            fast_response =
                    if (service_response == null) {
                        null
                    } else if (service_response.code() == 200) {
                        service_response.body()
                    } else if (service_response.code() == 203) {
                        Base2Response::class.java.newInstance().also {

                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = 203
                                it.err_desc = ""
                            }
                        }
                    } else {
                        val error_body = service_response.errorBody()?.string()
                        if (error_body == null) {
                            null
                        } else {
                            val error_root = JSONObject(error_body)
                            if (error_root.has("error") &&
                                    error_root.getJSONObject("error").has("err_code") &&
                                    error_root.getJSONObject("error").has("err_desc")) {
                                val code = error_root.getJSONObject("error").getInt("err_code")
                                val desc = error_root.getJSONObject("error").getString("err_desc")
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code = code
                                        it.err_desc = desc
                                    }
                                }
                            } else {
                                Base2Response::class.java.newInstance().also {
                                    it.error = Base2Response.ErrorObject().also {
                                        it.err_code =service_response.code()
                                        it.err_desc = ""
                                    }
                                }
                            }
                        }
                    }
            // Разлогиниться если можно и запросить заново
            if (api.login != null && (fast_response?.error?.err_code == 401 || fast_response?.error?.err_code == 403)) {
                api.invalidateAuth()
                // Resends once with the same arguments after invalidateAuth and returns the mapped
                // result directly.
                val service_response_second = service.basketFastFreeBet(fast_coef_ids, "" + sport_id, sum, api.basketChanges(), api.basketHandicaps(), 1, 1).execute()
                return if (service_response_second == null) {
                    null
                } else if (service_response_second.code() == 200) {
                    service_response_second.body()
                } else if (service_response_second.code() == 203) {
                    Base2Response::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                } else {
                    val error_body = service_response_second.errorBody()?.string()
                    if (error_body == null) {
                        null
                    } else {
                        val error_root = JSONObject(error_body)
                        if (error_root.has("error") &&
                                error_root.getJSONObject("error").has("err_code") &&
                                error_root.getJSONObject("error").has("err_desc")) {
                            val code = error_root.getJSONObject("error").getInt("err_code")
                            val desc = error_root.getJSONObject("error").getString("err_desc")
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = code
                                    it.err_desc = desc
                                }
                            }
                        } else {
                            Base2Response::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = service_response_second.code()
                                    it.err_desc = ""
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no retry happened; it carries the first mapped result.
            return fast_response
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Saves the basket as individual bets, one stake per key, through the basketSave overload that
     * takes a map, with the integer 1. Built errors are Basket2SaveResponse instances returned as
     * Base2Response. There is no auth retry, so a 401 or 403 reaches the caller as an error
     * object.
     */
    override fun makeSingleBet(values: Map<String, String>): Base2Response? {
        // Each key is wrapped as a bracketed name: "12" mapped to "100" becomes "sum[12]" mapped
        // to "100". HashMap gives no order guarantee, so the entries may be sent in any order.
        val data_sums: MutableMap<String, String?> = HashMap()
        for (key in values.keys) {
            // The key comes from values.keys, so the lookup returns the stake stored for that key;
            // the target map's value type is String?, matching the type that get returns.
            data_sums[String.format("sum[%s]", key)] = values[key]
        }

        try {
            // The integer 1 sets this call apart from makeBetExpress (2) and makeBetSystem (3),
            // which use the overload that takes a single sum string.
            val service_response = service.basketSave(data_sums, api.basketChanges(), api.basketHandicaps(), 1).execute()

            // Same status mapping as getBasket, except that the built errors are
            // Basket2SaveResponse.
            return if (service_response == null) {
                null
            } else if (service_response.code() == 200) {
                service_response.body()
            } else if (service_response.code() == 203) {
                Basket2SaveResponse::class.java.newInstance().also {
                    it.error = Base2Response.ErrorObject().also {
                        it.err_code = 203
                        it.err_desc = ""
                    }
                }
            } else {
                val error_body = service_response.errorBody()?.string()
                if (error_body == null) {
                    null
                } else {
                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") && error_root.getJSONObject("error").has("err_code") && error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        Basket2SaveResponse::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        Basket2SaveResponse::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = service_response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Saves the basket as one combined bet with a single stake string. It uses the basketSave
     * overload that takes sum, the integer 2 and a null last argument. There is no auth retry, and
     * the status mapping matches makeSingleBet.
     */
    override fun makeBetExpress(sum: String): Base2Response? {
        try {

            // The trailing null fills the position that makeBetSystem fills with system_id.
            val service_response = service.basketSave(sum, api.basketChanges(), api.basketHandicaps(), 2, null).execute()

            return if (service_response == null) {
                null
            } else if (service_response.code() == 200) {
                service_response.body()
            } else if (service_response.code() == 203) {
                Basket2SaveResponse::class.java.newInstance().also {
                    it.error = Base2Response.ErrorObject().also {
                        it.err_code = 203
                        it.err_desc = ""
                    }

                }
            } else {
                val error_body = service_response.errorBody()?.string()
                if (error_body == null) {
                    null
                } else {
                    val error_root = JSONObject(error_body)
                    if (error_root.has("error") && error_root.getJSONObject("error").has("err_code") && error_root.getJSONObject("error").has("err_desc")) {
                        val code = error_root.getJSONObject("error").getInt("err_code")
                        val desc = error_root.getJSONObject("error").getString("err_desc")
                        Basket2SaveResponse::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = code
                                it.err_desc = desc
                            }
                        }
                    } else {
                        Basket2SaveResponse::class.java.newInstance().also {
                            it.error = Base2Response.ErrorObject().also {
                                it.err_code = service_response.code()
                                it.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        return null
    }

    /**
     * Same call as makeBetExpress, but with the integer 3 and system_id passed through unchanged.
     * The result mapping is the same, with no auth retry.
     */
    override fun makeBetSystem(sum: String, system_id: String): Base2Response? {
        try {

            val service_response = service.basketSave(sum, api.basketChanges(), api.basketHandicaps(), 3, system_id).execute()

            // A when without a subject runs the same checks the other save methods write with
            // if/else. null is tested first so that code() is never called on a null Response.
            return when {
                service_response == null -> null

                service_response.code() == 200 -> service_response.body()

                service_response.code() == 203 -> {
                    Basket2SaveResponse::class.java.newInstance().also {
                        it.error = Base2Response.ErrorObject().also {
                            it.err_code = 203
                            it.err_desc = ""
                        }
                    }
                }

                else -> {
                    val error_body = service_response.errorBody()?.string()
                    if (error_body == null) {
                        null
                    } else {
                        val error_root = JSONObject(error_body)
                        if (error_root.has("error") &&
                                error_root.getJSONObject("error").has("err_code") &&
                                error_root.getJSONObject("error").has("err_desc")) {
                            val code = error_root.getJSONObject("error").getInt("err_code")
                            val desc = error_root.getJSONObject("error").getString("err_desc")
                            Basket2SaveResponse::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = code
                                    it.err_desc = desc
                                }
                            }
                        } else {
                            Basket2SaveResponse::class.java.newInstance().also {
                                it.error = Base2Response.ErrorObject().also {
                                    it.err_code = service_response.code()
                                    it.err_desc = ""
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            logException(e)
        }
        // Reached only after a caught IOException or JSONException, since every when branch
        // returns.
        return null
    }
}
