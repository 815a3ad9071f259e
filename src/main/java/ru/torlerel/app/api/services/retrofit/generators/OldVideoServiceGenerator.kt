/*
 * Creates IOldVideoService proxies from a Retrofit builder held in the companion object, with Gson
 * as its only converter; each call sets the base URL on that shared builder and builds a new
 * Retrofit.
 */
package ru.torlerel.app.api.services.retrofit.generators

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torlerel.app.api.services.retrofit.IOldVideoService

class OldVideoServiceGenerator {
    companion object {

        /**
         * Left at OkHttp's defaults, including retry on connection failure.
         */
        private val httpVideoClient = OkHttpClient.Builder()

        private val videoBuilder: Retrofit.Builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())

        @JvmStatic
        fun createVideoService(baseurl: String = "http://legacy-host.example"): IOldVideoService {
            val client = httpVideoClient
                .build()
            val retrofit: Retrofit = videoBuilder
                .baseUrl(baseurl)
                .build()
            return retrofit.create(IOldVideoService::class.java)
        }
    }
}
