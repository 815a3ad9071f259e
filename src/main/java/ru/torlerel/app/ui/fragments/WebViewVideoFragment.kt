package ru.torlerel.app.ui.fragments

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout

import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.ui.view.WebViewVideo

/**
 * A match page with a video player: once the player's page has a size (and the player is not
 * hidden), the subclass loads the video into it. Full-screen video goes into customViewContainer.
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
            (value?.parent as? View)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> onPageLaidOut() }
        }

    /** The player fills its page: the video is loaded once the page has a size and the player is shown. */
    private fun onPageLaidOut() {
        val player = webView ?: return
        val page = player.parent as View
        val width = page.width - page.paddingLeft - page.paddingRight
        val height = page.height - page.paddingTop - page.paddingBottom
        if (width > 0 && height > 0 && player.visibility == View.VISIBLE) loadVideo(width, height)
    }

    abstract fun loadVideo(width: Int, height: Int)

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // A guest who has logged in meanwhile: the player is shown again without a new layout.
        onPageLaidOut()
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
