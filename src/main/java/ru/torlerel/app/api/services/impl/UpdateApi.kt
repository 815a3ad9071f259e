/*
 * Declares fetching an app update by URL and obtaining that URL.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.UpdateAppResponse

interface UpdateApi {
    fun getUpdate(secretUrl: String): UpdateAppResponse?
    fun getSecretUrl(): String?
}
