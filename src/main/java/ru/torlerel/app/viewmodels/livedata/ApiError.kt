/*
 * Carries an error as an optional numeric code, text and Android string resource id.
 */
package ru.torlerel.app.viewmodels.livedata

import android.support.annotation.StringRes

data class ApiError(
    val code: Int? = null,
    val message: String? = null,
    @StringRes
    val resource: Int? = null
)
