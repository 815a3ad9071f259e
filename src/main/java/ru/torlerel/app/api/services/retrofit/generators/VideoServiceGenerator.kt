/*
 * Creates IVideoService proxies. Each call swaps the single interceptor on the shared OkHttp
 * builder and builds a client that does not retry failed connections. It then sets the base URL
 * and client on the shared Retrofit builder, which decodes with Gson and string converters, before
 * creating the proxy.
 */
package ru.torlerel.app.api.services.retrofit.generators

import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.torlerel.app.BuildConfig
import ru.torlerel.app.api.services.retrofit.IVideoService
import ru.torlerel.app.api.utils.StringConverterFactory

class VideoServiceGenerator {
    companion object {

        private val httpVideoClient = OkHttpClient.Builder().retryOnConnectionFailure(false)

        private val videoBuilder: Retrofit.Builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(StringConverterFactory.create())

        @JvmStatic
        fun createVideoService(baseurl: String = "https://stream-host.example"): IVideoService {
            // Marks every request with whether this is the CUPIS build
            httpVideoClient.interceptors().clear() // the builder is shared: one interceptor per client
            // The header goes on a copy made with newBuilder: "1" when BuildConfig.CUPIS is true,
            // otherwise "0". addHeader appends, so an X-CUPIS value already on the request is kept
            // alongside it.
            httpVideoClient.addInterceptor{ chain ->
                val request: Request = chain.request().newBuilder()
                    .addHeader("X-CUPIS", if (BuildConfig.CUPIS) "1" else "0")
                    .build()
                chain.proceed(request)
            }
            val client = httpVideoClient
                .build()
            val retrofit: Retrofit = videoBuilder
                .baseUrl(baseurl)
                .client(client)
                .build()
            return retrofit.create(IVideoService::class.java)
        }
    }
}
