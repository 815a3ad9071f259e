/*
 * Wraps session-bound user requests in blocking calls that turn each Retrofit reply into a
 * response object whose error field carries a code and a description, or into null. Each method
 * executes one call on service and sorts the reply by status code. For failures it pulls the error
 * object out of the raw error body with org.json. Seven of the nine methods then check the
 * resulting err_code: when api holds a login and the code is 401 or 403, they call
 * api.invalidateAuth() and send the identical request once more, and that second outcome replaces
 * the first. getMatchResult and setToken make a single attempt, and no method lets an IOException
 * or JSONException escape.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.api.response.api2.MatchResult2Response
import ru.torlerel.app.api.response.api2.PayList2Response
import ru.torlerel.app.api.response.api2.SetToken2Response
import ru.torlerel.app.api.response.api2.UserEdit2Step0Response
import ru.torlerel.app.api.response.api2.UserEdit2Step1Response
import ru.torlerel.app.api.response.api2.UserEdit2Step2Response
import ru.torlerel.app.api.response.api2.UserInfo2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * Session-bound user calls over ITorlerelAPI2WithSession. Every method uses one mapping. A 200 reply
 * returns the parsed body. A 203 reply returns an error object with err_code 203. Any other status
 * returns the body's error.err_code and err_desc when its JSON has all three keys, else the HTTP
 * status with an empty err_desc. A missing error body, an IOException or a JSONException gives
 * null. Callers therefore tell apart "server said no" (non-null with error set) from "nothing
 * usable came back" (null).
 */
class UserApiImpl(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : UserApi {

    /**
     * Fetches the current user's info, always passing the fixed "dummy" argument to
     * service.userInfo. When the first result's err_code is 401 or 403 and api.login is set, it
     * retries once after api.invalidateAuth(). execute() runs on the calling thread, so this
     * method blocks until one or both attempts finish or fail.
     */
    override fun getUserInfo(): UserInfo2Response? {
        // Starts as null, so a path that assigns nothing returns null. One such path is a
        // first-attempt status other than 200 or 203 that has no error body.
        var response: UserInfo2Response? = null
        try {
            // execute() sends the request synchronously. A network failure throws IOException,
            // which the catch at the end turns into a null result.
            val retrofitResponse = service.userInfo("dummy").execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // body() is nullable in Retrofit, so a 200 whose body did not convert yields
                    // null here. A null response then skips the auth check below, because the safe
                    // calls give a null err_code.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // Retrofit treats every 2xx status as successful and puts its payload in
                    // body(), leaving errorBody() null. 203 is mapped here without reading any
                    // body. Other 2xx codes such as 204 fall through to the errorBody() branch,
                    // find nothing and leave response null.
                    if (retrofitResponse.code() == 203) {
                        response = UserInfo2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // The JSONObject constructor throws JSONException when the error text
                            // is not a JSON object, for example an HTML error page. In that case
                            // the method returns null rather than an error object carrying the
                            // HTTP status.
                            val data = JSONObject(errorString)
                            // All three keys must be present for the server's own code to be used.
                            // If "error" exists but is not an object, getJSONObject throws
                            // JSONException and the whole call returns null.
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = UserInfo2Response()
                                response.error = Base2Response.ErrorObject()
                                // getInt throws JSONException when err_code cannot be read as a
                                // number, which again ends in null instead of falling back to the
                                // HTTP status.
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // Fallback for a body that parsed but lacks the expected shape:
                                // the HTTP status becomes err_code. For example, status 500 with
                                // body {"message":"x"} gives err_code 500 and err_desc "".
                                response = UserInfo2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // The check uses err_code from the mapping above, not the raw HTTP status. So HTTP
                // 400 whose body says err_code 401 triggers this retry, while HTTP 401 whose body
                // reports err_code 500 does not. With api.login null, no retry happens and the
                // 401/403 object is returned to the caller.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.userInfo("dummy").execute()
                // There is only one retry. The second attempt's result is returned as it stands,
                // even if it is again 401 or 403, so callers must still handle those codes.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        // A 200 on the retry replaces the earlier error object entirely, so the
                        // caller never sees that the first attempt failed.
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = UserInfo2Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                // Parsing follows the same rules as the first attempt. A malformed
                                // body here also ends in null through the JSONException catch,
                                // discarding the first attempt's error object.
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = UserInfo2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = UserInfo2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // On the retry a missing error body sets response to null
                                // explicitly. Without this line the first attempt's 401/403 object
                                // would be returned.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // IOException can come from execute() or from errorBody().string() on either attempt.
            // The catch replaces any result already built, so a 401 object followed by a failed
            // retry returns null.
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            // JSON problems go through the imported logException helper instead of
            // printStackTrace. The caller sees null either way.
            logException(e)
            response = null
        }

        // The caller receives one of three kinds of result: a parsed body, an object whose error
        // is set, or null.
        return response
    }

    /**
     * Requests history for filter starting at offset. Both values go to service.history unchanged,
     * and the auth retry asks for the same filter and offset again. No bounds are checked here, so
     * a negative offset reaches the server as given.
     */
    override fun getHistory(filter: String, offset: Int): History2Response? {
        var response: History2Response? = null
        try {
            // Blocks the calling thread for the duration of the request, like every call in this
            // class.
            val retrofitResponse = service.history(filter, offset).execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // The successful body is returned as parsed by Retrofit's converter. Its error
                    // field is whatever the server sent, so a 200 can still carry an error object.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // Example: a 203 reply gives error.err_code 203 with err_desc "". Since 203 is
                    // neither 401 nor 403, it is returned without a retry.
                    if (retrofitResponse.code() == 203) {
                        response = History2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // The error text was read once into errorString. Response bodies in
                            // OkHttp can be consumed only once, so all later parsing works from
                            // this local string.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                // Built fresh rather than taken from body(), which is null on a
                                // non-2xx status. Only the error field is filled; the other fields
                                // keep whatever the no-argument constructor gives them.
                                response = History2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // Reached when the JSON lacks "error" or one of its two keys. For
                                // example, status 502 with body {"error":{"err_code":7}} yields
                                // err_code 502, because err_desc is missing.
                                response = History2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // Trace: history("all", 20) returns HTTP 403 with
                // {"error":{"err_code":403,"err_desc":"d"}}, so err_code is 403. If api.login is
                // non-null, invalidateAuth() runs first, then history("all", 20) is sent again and
                // its mapping replaces the 403 object.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.history(filter, offset).execute()
                // The retry rebuilds response from scratch using the same branches as the first
                // attempt. Nothing from the first result is merged in.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = History2Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                // A JSONException from this second parse also returns null, even
                                // though the first attempt had produced a usable error object.
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = History2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = History2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // A second reply with no error body gives null here, unlike the
                                // first attempt, where response simply stays unassigned.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // printStackTrace only writes to standard error. The caller learns of the failure
            // solely through the null return.
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }

        // Returns whichever attempt ran last, or null.
        return response
    }

    /**
     * Fetches a result for sportId and matchId using the same mapping but with no auth retry. A
     * 401 or 403 comes back to the caller as an error object, and api is never touched.
     */
    override fun getMatchResult(sportId: Long, matchId: Long): MatchResult2Response? {
        var response: MatchResult2Response? = null
        try {
            // Both ids go to service.matchresult exactly as given. Zero or negative ids are not
            // checked here and reach the server.
            val retrofitResponse = service.matchresult(sportId, matchId).execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // Because there is no retry step, this body or the error object built below is
                    // the final result.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // A 203 reply becomes an error object with err_code 203. Callers must check
                    // error even when the HTTP status was in the 2xx range.
                    if (retrofitResponse.code() == 203) {
                        response = MatchResult2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // Non-JSON error text throws here. The catch below then returns null
                            // for this method as well.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                // The server's err_code and err_desc are copied verbatim. A 401
                                // reported in the body is returned like any other code.
                                response = MatchResult2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // For example, HTTP 404 with body {} gives err_code 404 and
                                // err_desc "".
                                response = MatchResult2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // With only one attempt, null here always means the single request or its error
            // parsing failed.
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }

        // The error field may be set even when the result is not null.
        return response
    }

    /**
     * First step of the edit flow. It sends the fixed marker "0" to service.userEditStep0 and
     * returns the step-0 response, with the same single auth retry as getUserInfo.
     */
    override fun userEdit(): UserEdit2Step0Response? {
        var response: UserEdit2Step0Response? = null
        try {
            // The step marker is fixed per overload: "0" here, and "1" and "2" in the two
            // overloads below. Each overload calls its own service method.
            val retrofitResponse = service.userEditStep0("0").execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // A null body on a 200 reply also returns null, with no retry.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // The 203 branch ignores any content of the reply. Only the code 203 and an
                    // empty description reach the caller.
                    if (retrofitResponse.code() == 203) {
                        response = UserEdit2Step0Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // If the error text cannot be parsed, this method returns null rather
                            // than an object with the HTTP status.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = UserEdit2Step0Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // The status-code fallback ensures that a parsed but unexpected
                                // JSON body still produces a non-null result.
                                response = UserEdit2Step0Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // Retry example: the step-0 request returns HTTP 401 with
                // {"error":{"err_code":401,"err_desc":"d"}} while api.login is set.
                // invalidateAuth() runs, then userEditStep0("0") is sent once more.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.userEditStep0("0").execute()
                // The second attempt's result is final, whatever code it carries.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = UserEdit2Step0Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = UserEdit2Step0Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = UserEdit2Step0Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // A retry reply that has neither a usable status nor an error body
                                // yields null.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            logException(e)
            // Any JSON failure in either attempt ends here with null.
            response = null
        }

        return response
    }

    /**
     * Second step of the edit flow. It sends "1" plus the eight profile fields in the order
     * family, l_name, f_name, email, question, answer, passp, tel. All are Strings, so a swapped
     * argument in this call would still compile, and the order must match service.userEditStep1's
     * parameters. Values are forwarded without any checks, including empty strings.
     */
    override fun userEdit(
        family: String,
        l_name: String,
        f_name: String,
        email: String,
        question: String,
        answer: String,
        passp: String,
        tel: String
    ): UserEdit2Step1Response? {
        var response: UserEdit2Step1Response? = null
        try {
            // The same nine arguments are repeated in the retry below. Any change to the parameter
            // list has to be made in both places.
            val retrofitResponse = service.userEditStep1(
                "1",
                family,
                l_name,
                f_name,
                email,
                question,
                answer,
                passp,
                tel
            ).execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // The step-1 body is returned as parsed. Whether it carries its own error
                    // field is up to the server.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // A 203 reply to the submission is reported as an error object with code 203,
                    // not as a parsed body.
                    if (retrofitResponse.code() == 203) {
                        response = UserEdit2Step1Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // Error text that is not JSON gives null, so the caller cannot tell a
                            // rejected submission from a network failure in that case.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = UserEdit2Step1Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // Fallback example: HTTP 422 with body {"error":"bad"}. Here
                                // "error" exists but is not an object, so getJSONObject throws and
                                // the result is null rather than 422. This fallback is reached
                                // only when "error" is absent or is an object missing a key.
                                response = UserEdit2Step1Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // The retry resends every field unchanged. A step-1 submission therefore reaches
                // the server twice when the first attempt was answered with 401 or 403.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.userEditStep1(
                    "1",
                    family,
                    l_name,
                    f_name,
                    email,
                    question,
                    answer,
                    passp,
                    tel
                ).execute()
                // The result of the second submission replaces the first; the caller sees only
                // this outcome.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = UserEdit2Step1Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                // Same parse of the second reply's error text; a JSONException
                                // here discards everything and returns null.
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = UserEdit2Step1Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = UserEdit2Step1Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // A missing error body on the retry returns null.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // An IOException during either submission returns null, so the caller cannot tell
            // whether the server received the data.
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }

        return response
    }

    /**
     * Third step of the edit flow. It sends "2" and email_code to service.userEditStep2, with the
     * single auth retry.
     */
    override fun userEdit(email_code: String): UserEdit2Step2Response? {
        var response: UserEdit2Step2Response? = null
        try {
            // email_code is passed through as given; an empty code is not rejected here.
            val retrofitResponse = service.userEditStep2("2", email_code).execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // 203 is mapped before any error text is read, so the body of a 203 reply is
                    // never inspected.
                    if (retrofitResponse.code() == 203) {
                        response = UserEdit2Step2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // The error text must be a JSON object for the server's code to reach
                            // the caller.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = UserEdit2Step2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // For example, HTTP 400 with body {"error":{"err_desc":"x"}} lacks
                                // err_code, so the result is err_code 400 with err_desc "". The
                                // server's text is dropped.
                                response = UserEdit2Step2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // Retry applies only when api.login is non-null and err_code is 401 or 403. Any
                // other code, such as an invalid-code error from the server, is returned at once.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.userEditStep2("2", email_code).execute()
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        // A 200 on the retry returns the step-2 body and hides the first attempt's
                        // 401/403.
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = UserEdit2Step2Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = UserEdit2Step2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = UserEdit2Step2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // A second reply with no error body yields null.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            logException(e)
            // Null after logging; the caller gets no error object.
            response = null
        }

        return response
    }

    /**
     * Registers token under name and always sends the constant "ANDROID" between them. This method
     * makes a single attempt with no auth retry, so a 401 or 403 reaches the caller as an error
     * object.
     */
    override fun setToken(token: String, name: String): SetToken2Response? {
        var response: SetToken2Response? = null
        try {
            // Argument order for service.setToken is token, the constant "ANDROID", then name.
            val retrofitResponse = service.setToken(token, "ANDROID", name).execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // The parsed body is returned directly; no second request follows in this
                    // method.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // A 203 becomes err_code 203 with an empty description.
                    if (retrofitResponse.code() == 203) {
                        response = SetToken2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // A non-JSON error body ends in null through the JSONException catch.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = SetToken2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // For example, HTTP 503 with body {"status":"down"} gives err_code
                                // 503 and err_desc "".
                                response = SetToken2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Network failure during the only request returns null.
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }

        return response
    }

    /**
     * Loads the deposit method list through service.payIn with the fixed "dummy" argument. It uses
     * the auth retry, and the list comes back as a PayList2Response.
     */
    override fun getDepositMethod(): PayList2Response? {
        var response: PayList2Response? = null
        try {
            // Like getWithdrawMethod, this request is rebuilt and sent again on a 401/403 retry.
            val retrofitResponse = service.payIn("dummy").execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // The list body comes straight from Retrofit; null if the 200 body did not
                    // convert.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // As everywhere here, 203 is handled without reading the reply.
                    if (retrofitResponse.code() == 203) {
                        response = PayList2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // Malformed error text makes this method return null.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = PayList2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                response = PayList2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // Example: payIn returns HTTP 400 with {"error":{"err_code":403,"err_desc":"d"}}.
                // Because the body's code is 403, the retry fires even though the HTTP status was
                // 400.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.payIn("dummy").execute()
                // Only one extra attempt; its result is final.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = PayList2Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = PayList2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = PayList2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // No error body on the retry gives null.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }
        // Returns the last attempt's mapping, or null after an exception.
        return response
    }

    /**
     * Loads the withdraw method list through service.payOut with the fixed "dummy" argument. It
     * returns the same type as getDepositMethod, so only the method called tells the two lists
     * apart.
     */
    override fun getWithdrawMethod(): PayList2Response? {
        var response: PayList2Response? = null
        try {
            // Blocking request; a network failure here or on the retry returns null.
            val retrofitResponse = service.payOut("dummy").execute()
            if (retrofitResponse == null) {
                response = null
            } else {
                //Если всё в норме, уходим смотреть ответ
                if (retrofitResponse.code() == 200) {
                    // A successful body replaces nothing else; response was still null before this
                    // assignment.
                    response = retrofitResponse.body()
                    //Иначе работаем на ошибки
                } else {
                    // 203 is turned into an error object instead of a list.
                    if (retrofitResponse.code() == 203) {
                        response = PayList2Response()
                        response.error = Base2Response.ErrorObject()
                        response.error!!.err_code = 203
                        response.error!!.err_desc = ""
                    } else {
                        //Получаем текст ошибки, если он там есть
                        val errorString =
                            if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                        //Проверяем корректность ответа
                        if (errorString != null) {
                            // Error text must be a JSON object, or the method returns null.
                            val data = JSONObject(errorString)
                            if (data.has("error") && data.getJSONObject("error")
                                .has("err_code") && data.getJSONObject("error").has("err_desc")
                            ) {
                                response = PayList2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code =
                                    data.getJSONObject("error").getInt("err_code")
                                response.error!!.err_desc =
                                    data.getJSONObject("error").getString("err_desc")
                            } else {
                                // Status fallback, for example 500 with {"error":{}} gives
                                // err_code 500 and err_desc "".
                                response = PayList2Response()
                                response.error = Base2Response.ErrorObject()
                                response.error!!.err_code = retrofitResponse.code()
                                response.error!!.err_desc = ""
                            }
                        }
                    }
                }
            }

            //вызываем на проверку авторизации
            if (api.login != null && (response?.error?.err_code == 401 || response?.error?.err_code == 403)) {
                // Clears auth state on api before the second payOut request is sent. This happens
                // only when api.login is set and the first err_code was 401 or 403.
                api.invalidateAuth()

                // вновь вызываем этот метод, если выполнения обновления авторизации
                val retrofitResponse = service.payOut("dummy").execute()
                // The second result is returned even if it again carries 401 or 403.
                if (retrofitResponse == null) {
                    response = null
                } else {
                    //Если всё в норме, уходим смотреть ответ
                    if (retrofitResponse.code() == 200) {
                        response = retrofitResponse.body()
                        //Иначе работаем на ошибки
                    } else {
                        if (retrofitResponse.code() == 203) {
                            response = PayList2Response()
                            response.error = Base2Response.ErrorObject()
                            response.error!!.err_code = 203
                            response.error!!.err_desc = ""
                        } else {
                            //Получаем текст ошибки, если он там есть
                            val errorString =
                                if (retrofitResponse.errorBody() != null) retrofitResponse.errorBody()!!.string() else null
                            //Проверяем корректность ответа
                            if (errorString != null) {
                                val data = JSONObject(errorString)
                                if (data.has("error") && data.getJSONObject("error")
                                        .has("err_code") && data.getJSONObject("error")
                                        .has("err_desc")
                                ) {
                                    response = PayList2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code =
                                        data.getJSONObject("error").getInt("err_code")
                                    response.error!!.err_desc =
                                        data.getJSONObject("error").getString("err_desc")
                                } else {
                                    response = PayList2Response()
                                    response.error = Base2Response.ErrorObject()
                                    response.error!!.err_code = retrofitResponse.code()
                                    response.error!!.err_desc = ""
                                }
                            } else {
                                // A missing error body on the retry returns null.
                                response = null
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // The IOException catch discards any first-attempt result.
            response = null
        } catch (e: JSONException) {
            logException(e)
            response = null
        }

        // The caller must check for null first, then error, before using the list.
        return response
    }

}
