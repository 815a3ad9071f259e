/*
 * Creates IUpdateService proxies at a fixed base URL, building a new OkHttp client that does not
 * retry failed connections and a Retrofit from the shared builder with Gson and string converters.
 */
package ru.torlerel.app.api.services.retrofit.generators

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torlerel.app.api.services.retrofit.IUpdateService
import ru.torlerel.app.api.utils.StringConverterFactory

class UpdateServiceGenerator {
    companion object {

        private val updateClient = OkHttpClient.Builder().retryOnConnectionFailure(false)

        private val updateBuilder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(StringConverterFactory.create())

        @JvmStatic
        fun createUpdateService(): IUpdateService {
            var client = updateClient
                .build()
            // The base URL is hard-coded, so every proxy from this generator talks to the same
            // server.
            var retrofit = updateBuilder
                .baseUrl("http://203.0.113.10")
                .client(client)
                .build()
            return retrofit.create(IUpdateService::class.java)
        }
    }
}
