/*
 * Asks the admin host for this package's version settings with a blocking Retrofit call, so it
 * belongs on a worker thread; a network failure is logged and gives null.
 */
package ru.torlerel.app.api.services.impl

import java.io.IOException

import ru.torlerel.app.api.logException
import ru.torlerel.app.api.response.dev.VersionResponse
import ru.torlerel.app.api.services.retrofit.IDevService

class DevApiImpl(val packageName: String, val devService: IDevService) : DevApi {

    override fun getVersion(): VersionResponse? {
        var result: VersionResponse? = null
        try {
            // A non-2xx response gives null because Retrofit's body() is null then.
            val response = devService.getVersion(packageName).execute()
            if (response != null) {
                result = response.body()
            }
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from execute() reaches the
            // caller.
            logException(e)
        }

        return result
    }
}
