/*
 * Runs each update-service call synchronously and returns its parsed body. It returns null when
 * the call throws IOException or the body is empty.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.UpdateAppResponse
import ru.torlerel.app.api.services.retrofit.IUpdateService

class UpdateApiImpl(val api: TorlerelApi, val updateService: IUpdateService) : UpdateApi {

    override fun getUpdate(secretUrl: String): UpdateAppResponse? {
        var result: UpdateAppResponse? = null
        try {
            val response = updateService.updateApp(secretUrl).execute()
            // Failed HTTP statuses are not checked here: Retrofit's body() is null for
            // unsuccessful replies, so they also return null.
            if (response != null) {
                result = response.body()
            }
        } catch (e: IOException) {
            logException(e)
        }

        return result
    }

    override fun getSecretUrl(): String? {
        var result: String? = null
        try {
            val response = updateService.getSecretUrl().execute()
            if (response != null) {
                result = response.body()
            }
        } catch (e: IOException) {
            logException(e)
        }

        return result
    }
}
