/*
 * Fetches version data from a separate developer API, whose base URL comes from default shared
 * preferences with a fixed fallback.
 */
package ru.torlerel.app.api

import android.content.Context
import android.preference.PreferenceManager
import ru.torlerel.app.api.response.dev.VersionResponse
import ru.torlerel.app.api.services.impl.DevApi
import ru.torlerel.app.api.services.impl.DevApiImpl
import ru.torlerel.app.api.services.retrofit.IDevService
import ru.torlerel.app.api.services.retrofit.generators.DevServiceGenerator

class TorlerelDevApi(val context: Context) {

    private var devService: IDevService
    private var call: DevApi

    init {
        // The service is built once per instance, at construction; the host is a setting.
        devService = DevServiceGenerator.createDevService(PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_DEV_API_URL", "http://api.devapi.example"))
        // The service and the application package name are handed to DevApiImpl, which makes the
        // actual request.
        call = DevApiImpl(context.applicationContext.packageName, devService)
    }

    /**
     * Returns null when getVersion yields nothing or its data is null.
     */
    fun getAdminApiData(): VersionResponse.VersionData? = call.getVersion()?.data
}
