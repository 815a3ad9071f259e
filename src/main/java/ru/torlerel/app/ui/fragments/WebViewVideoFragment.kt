package ru.torlerel.app.ui.fragments

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout

import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.ui.view.WebViewVideo

/**
 * A match page with a video player: once the player view has a size (and is not hidden), the
 * subclass loads the video into it. Full-screen video goes into customViewContainer.
 */
abstract class WebViewVideoFragment : BaseAddStakeFragment<Stakes2Response>() {

    var customViewContainer: FrameLayout? = null

    var webView: WebViewVideo? = null
        set(value) {
            field = value
            value?.webViewClient = WebViewClient()
            value?.webChromeClient = object : WebChromeClient() {
                private var customView: View? = null
                private var callback: CustomViewCallback? = null

                override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                    if (customView != null) return callback.onCustomViewHidden()
                    customView = view
                    this.callback = callback
                    customViewContainer?.addView(view)
                    customViewContainer?.visibility = View.VISIBLE
                }

                override fun onHideCustomView() {
                    customViewContainer?.removeView(customView ?: return)
                    customViewContainer?.visibility = View.GONE
                    customView = null
                    callback?.onCustomViewHidden()
                }
            }
            value?.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> onPlayerLaidOut(v) }
        }

    private fun onPlayerLaidOut(v: View) {
        if (v.width > 0 && v.height > 0 && v.visibility == View.VISIBLE) loadVideo(v.width, v.height)
    }

    abstract fun loadVideo(width: Int, height: Int)

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // A guest who has logged in meanwhile: the player is shown again without a new layout.
        webView?.let { onPlayerLaidOut(it) }
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
