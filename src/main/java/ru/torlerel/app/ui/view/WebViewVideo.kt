package ru.torlerel.app.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the match video player: the player page may start playback itself, without a tap.
 */
class WebViewVideo : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false
        }
    }
}
