/*
 * Adds, removes and lists favorite matches through a session-bound Retrofit service, turning each
 * HTTP reply into a Favorites2Response or null. Each of the three methods runs its request
 * synchronously and uses the parsed body on 200. On any other status it builds, through create, a
 * response that carries only an error code and description. On statuses other than 200 and 203 the
 * error body is read as JSON, and its error.err_code and err_desc are copied when both exist.
 * Network and JSON failures return null.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Favorites2Response
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession

/**
 * execute() blocks the calling thread until the reply arrives or fails, so these methods should be
 * called from a thread that is allowed to wait.
 */
class FavoritesApiImpl(val api: TorlerelApi, val service: ITorlerelAPI2WithSession) : FavoritesApi {

  override fun addToFavorite(matchid: Long, sportid: Long): Favorites2Response? {
    with(api) {
      // Typed as the base class so both the parsed body and create's result fit; the cast on
      // return holds because both are Favorites2Response.
      var response: Base2Response? = null
      try {
        val serverResponse: Response<Favorites2Response>? = service.favoritesAdd(matchid, sportid).execute()
        if (serverResponse != null) {
          if (serverResponse.code() == 200) {
            response = serverResponse.body()
          } else if (serverResponse.code() == 203) {
            response = create("", 203)
          } else {
            val body: ResponseBody? = serverResponse.errorBody()
            // A missing error body leaves response null; string() consumes the body and can throw
            // IOException, which the catch below turns into null.
            val result = if (body != null) body.string() else null
            if (result != null) {
              val data = JSONObject(result)
              // For example, the body {"error":{"err_code":5,"err_desc":"x"}} gives create("x",
              // 5); if either key is missing, the HTTP status is used instead.
              if (data.has("error") && data.getJSONObject("error").has("err_code") && data.getJSONObject("error").has("err_desc")) {
                val code = data.getJSONObject("error").getInt("err_code")
                val descr = data.getJSONObject("error").getString("err_desc")
                response = create(descr, code)
              } else {
                // For example, a 404 whose JSON has no error object returns err_code 404 with an
                // empty description.
                response = create("", serverResponse.code())
              }
            }
          }
        }
      } catch (e: IOException) {
        // Covers failures in execute() and in reading the error body, so the caller gets the same
        // null as when the error body is missing.
        e.printStackTrace()
        response = null
      } catch (e: JSONException) {
        // Raised when the error body is not JSON or err_code is not an integer.
        logException(e)
        response = null
      }
      return response as Favorites2Response?
    }
  }

  /**
   * Uses the same status handling as addToFavorite; only the request differs, and it is keyed by
   * the match id alone.
   */
  override fun removeFromFavorite(matchid: Long): Favorites2Response? {
    with(api) {
      var response: Base2Response? = null
      try {
        val serverResponse: Response<Favorites2Response>? = service.favoritesDelete(matchid).execute()
        if (serverResponse != null) {
          if (serverResponse.code() == 200) {
            response = serverResponse.body()
          } else if (serverResponse.code() == 203) {
            response = create("", 203)
          } else {
            val body: ResponseBody? = serverResponse.errorBody()
            val result = if (body != null) body.string() else null
            if (result != null) {
              val data = JSONObject(result)
              if (data.has("error") && data.getJSONObject("error").has("err_code") && data.getJSONObject("error").has("err_desc")) {
                val code = data.getJSONObject("error").getInt("err_code")
                val descr = data.getJSONObject("error").getString("err_desc")
                response = create(descr, code)
              } else {
                response = create("", serverResponse.code())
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
      return response as Favorites2Response?
    }
  }

  /**
   * These are the exceptions Class.newInstance can throw inside create; the catch blocks here do
   * not handle them, so they propagate to the caller.
   */
  @Throws(IllegalAccessException::class, InstantiationException::class)
  override fun getFavorites(): Favorites2Response? {
    with(api) {
      var response: Base2Response? = null
      try {
        val serverResponse: Response<Favorites2Response>? = service.favorites("dummy").execute()
        if (serverResponse != null) {
          if (serverResponse.code() == 200) {
            response = serverResponse.body()
          } else if (serverResponse.code() == 203) {
            response = create("", 203)
          } else {
            val body: ResponseBody? = serverResponse.errorBody()
            val result = if (body != null) body.string() else null
            if (result != null) {
              val data = JSONObject(result)
              if (data.has("error") && data.getJSONObject("error").has("err_code") && data.getJSONObject("error").has("err_desc")) {
                val code = data.getJSONObject("error").getInt("err_code")
                val descr = data.getJSONObject("error").getString("err_desc")
                response = create(descr, code)
              } else {
                response = create("", serverResponse.code())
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
      return response as Favorites2Response?
    }
  }

  // Builds an empty response that only carries the given error code and description
  private fun create(errorDesc: String, errorCode: Int): Favorites2Response {
    // Reflection needs an accessible no-argument constructor on Favorites2Response.
    val response = Favorites2Response::class.java.newInstance()
    val error = Base2Response.ErrorObject()
    error.err_code = errorCode
    error.err_desc = errorDesc
    // Every other field keeps its default, so callers must check error before reading data.
    response.error = error
    return response
  }

}
