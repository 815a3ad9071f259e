package ru.torlerel.app.controllers.account.data.common

import android.content.Context

/**
 * Account data that is kept between starts.
 */
interface Saveable {
    fun save(context: Context)
    fun load(context: Context)
    fun clear(context: Context)
}
