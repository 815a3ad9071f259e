/*
 * Wraps the session-bound Retrofit cps calls in blocking methods that each return one typed
 * response object or null. Every method follows the same path: execute the call synchronously,
 * return the body on HTTP 200, build an error-only response for 203, and for any other status read
 * the error body as JSON to fill err_code and err_desc, falling back to the HTTP status. A null
 * result means the request, the error body or its JSON could not be read; a non-null result
 * carrying an error code means the server answered with a failure. The methods keep no state of
 * their own between calls.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import ru.torlerel.app.api.logException
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.cps.CpsAuthResponse
import ru.torlerel.app.api.response.api2.cps.CpsInMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsListCardResponse
import ru.torlerel.app.api.response.api2.cps.CpsListYandexResponse
import ru.torlerel.app.api.response.api2.cps.CpsOutMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsPayoutSmsResponse
import ru.torlerel.app.api.response.api2.cps.CpsSmscheckResponse
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * api serves only as the receiver that supplies logException, while service issues every request;
 * both come from the caller.
 */
class CpsApiImpl(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : CpsApi {

  /**
   * Unlike the other methods, the error code and description go into a nested
   * Base2Response.ErrorObject, and they are read from the "error" object of the error JSON rather
   * than from its top level.
   */
  override fun cpsAuth(): CpsAuthResponse? {
    // run makes TorlerelApi the receiver for the calls in the block, including logException.
    api.run {
      val token = "dummy"
      try {
        // execute() blocks the calling thread until the server answers, and a transport failure
        // surfaces as IOException, which the catch below handles.
        val response = service.cpsAuth(token).execute() ?: return null
        return when (response.code()) {
          // body() can be null even on 200, and that null is returned as it is.
          200 -> response.body()
          // 203 is turned into a response carrying only the error code
          203 -> CpsAuthResponse::class.java.newInstance().apply {
            error = Base2Response.ErrorObject().apply {
              err_code = 203
              err_desc = ""
            }
          }
          else -> {
            // string() reads and consumes the raw error body; with no error body the method
            // returns null rather than an error object.
            val errorText = response.errorBody()?.string() ?: return null
            // Text that is not JSON makes JSONObject throw JSONException, which ends in the catch
            // that logs it and returns null.
            val errJson = JSONObject(errorText)
            // The server's values are used only when both keys sit under "error", e.g.
            // {"error":{"err_code":12,"err_desc":"x"}} gives err_code 12 and err_desc "x"; getInt
            // throws JSONException if err_code is neither a number nor a numeric string.
            if (errJson.has("error") && errJson.getJSONObject("error").has("err_code") && errJson.getJSONObject("error").has("err_desc")) {
              val errCode = errJson.getJSONObject("error").getInt("err_code")
              val errDesc = errJson.getJSONObject("error").getString("err_desc")
              CpsAuthResponse::class.java.newInstance().apply {
                error = Base2Response.ErrorObject().apply {
                  err_code = errCode
                  err_desc = errDesc
                }
              }
            } else {
              // Fallback keeps the HTTP status, e.g. a 500 with {"message":"x"} becomes err_code
              // 500 with an empty description.
              val errCode = response.code()
              CpsAuthResponse::class.java.newInstance().apply {
                error = Base2Response.ErrorObject().apply {
                  err_code = errCode
                  err_desc = ""
                }
              }
            }
          }
        }
      } catch (e: IOException) {
        // Network or body-read failures are only printed, not passed to logException.
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        // Malformed error JSON is reported through the receiver's logException; exceptions of any
        // other type are not caught and reach the caller.
        logException(e)
        return null
      }
    }
  }

  /**
   * Sends the caller's auth_code with no token, and, like every method after it, sets err_code and
   * err_desc directly on the response object.
   */
  override fun cpsSmscheck(auth_code: String): CpsSmscheckResponse? {
    api.run {
      try {
        val response = service.cpsSmsCheck(auth_code).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          // newInstance() relies on reflection, so each response class needs an accessible
          // no-argument constructor.
          203 -> CpsSmscheckResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            // Here the keys are read at the top level of the error JSON, e.g.
            // {"err_code":3,"err_desc":"y"} gives err_code 3 and err_desc "y".
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsSmscheckResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsSmscheckResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        logException(e)
        return null
      }
    }
  }

  /**
   * Same status mapping as cpsSmscheck, but the request carries the token instead of caller data.
   */
  override fun cpsListCard(): CpsListCardResponse? {
    api.run {
      val token = "dummy"
      try {
        val response = service.cpsListCard(token).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          203 -> CpsListCardResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsListCardResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsListCardResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        logException(e)
        return null
      }
    }
  }

  /**
   * Mirrors cpsListCard against the cpsListYandex endpoint; only the response type differs.
   */
  override fun cpsListYandex(): CpsListYandexResponse? {
    api.run {
      val token = "dummy"
      try {
        val response = service.cpsListYandex(token).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          203 -> CpsListYandexResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsListYandexResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsListYandexResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        logException(e)
        return null
      }
    }
  }

  /**
   * Passes the amount and provider to cpsInMoney; the status handling matches the other methods
   * with top-level error fields.
   */
  override fun cpsDeposit(sum: Int, provider: String): CpsInMoneyResponse? {
    api.run {
      try {
        // sum is sent as its decimal string, e.g. 1500 becomes "1500"; zero or negative values are
        // forwarded unchanged, since nothing here checks them.
        val response = service.cpsInMoney(sum.toString(), provider).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          203 -> CpsInMoneyResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsInMoneyResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsInMoneyResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        logException(e)
        return null
      }
    }
  }

  /**
   * Calls cpsOutMoney with the amount, provider and ref_id, in that order.
   */
  override fun cpsWithdraw(sum: Int, provider: String, ref_id: String): CpsOutMoneyResponse? {
    api.run {
      try {
        // As in cpsDeposit, sum goes out as its toString() text.
        val response = service.cpsOutMoney(sum.toString(), provider, ref_id).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          203 -> CpsOutMoneyResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsOutMoneyResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsOutMoneyResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        logException(e)
        return null
      }
    }
  }

  /**
   * Forwards the three strings unchanged to cpsPayoutSms and maps the status like the other
   * methods.
   */
  override fun cpsPayoutSms(id: String, uid: String, code: String): CpsPayoutSmsResponse? {
    api.run {
      try {
        // Positional, in the Java method's order: id, uid, auth_code.
        val response = service.cpsPayoutSms(id, uid, code).execute() ?: return null
        return when (response.code()) {
          200 -> response.body()
          203 -> CpsPayoutSmsResponse::class.java.newInstance().apply {
            err_code = 203
            err_desc = ""
          }
          else -> {
            val errorText = response.errorBody()?.string() ?: return null
            val errJson = JSONObject(errorText)
            // A body with only one of the two keys falls through to the HTTP-status branch, so a
            // server err_code sent without err_desc is replaced by the HTTP status.
            if (errJson.has("err_code") && errJson.has("err_desc")) {
              val errCode = errJson.getInt("err_code")
              val errDesc = errJson.getString("err_desc")
              CpsPayoutSmsResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = errDesc
              }
            } else {
              val errCode = response.code()
              CpsPayoutSmsResponse::class.java.newInstance().apply {
                err_code = errCode
                err_desc = ""
              }
            }
          }
        }
      } catch (e: IOException) {
        // As in every method, null here means the request or the body read failed, not that the
        // server refused the operation.
        e.printStackTrace()
        return null
      } catch (e: JSONException) {
        // JSON errors end the same way as in the methods above: logged, then null.
        logException(e)
        return null
      }
    }
  }

}
