/*
 * Creates IDevService proxies by building an OkHttp client and a Retrofit instance from builders
 * held in the companion object, then pointing them at the given base URL.
 */
package ru.torlerel.app.api.services.retrofit.generators

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torlerel.app.api.services.retrofit.IDevService
import ru.torlerel.app.api.utils.StringConverterFactory

class DevServiceGenerator {
    companion object {

        /**
         * Connection failures are not retried, so they reach the caller instead.
         */
        private val httpDevClient = OkHttpClient.Builder().retryOnConnectionFailure(false)

        private val devBuilder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(StringConverterFactory.create())

        @JvmStatic
        fun createDevService(baseurl: String = "http://dev-host.example"): IDevService {
            val client = httpDevClient
                .build()
            // Each call overwrites the base URL on this shared builder.
            val retrofit: Retrofit = devBuilder
                .baseUrl(baseurl)
                .client(client)
                .build()
            return retrofit.create(IDevService::class.java)
        }
    }
}
