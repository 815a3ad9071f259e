package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.dev.VersionResponse

/**
 * Null when the admin host cannot be reached or answers with an error.
 */
interface DevApi {
    fun getVersion(): VersionResponse?
}
