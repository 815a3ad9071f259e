package ru.torlerel.app.ui.fragments.line

import ru.torlerel.app.ui.fragments.BaseTorlerelFragment

/**
 * A screen of the line or of live, as its "is_live" argument says.
 */
open class BaseLineFragment : BaseTorlerelFragment() {
    val isLive: Boolean
        get() = arguments?.getBoolean(KEY_IS_LIVE) ?: false

    companion object {
        const val KEY_IS_LIVE = "is_live"
    }
}
