/*
 * Screen that fetches an HTML fragment from the API and renders it in a WebView configured for
 * scripts, DOM storage, cookies and no caching. The request runs off the main thread inside a UI
 * coroutine. The fragment is wrapped in a minimal UTF-8 page and loaded only when the response
 * reports error code 0.
 */
package ru.torlerel.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.R

class BetGamesActivity : BaseTorlerelActivity() {

    companion object {

        fun start(context: Context) {
            val starter = Intent(context, BetGamesActivity::class.java)
            context.startActivity(starter)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)

        val myWebView = findViewById(R.id.webview) as WebView

        val webSettings = myWebView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().setAcceptCookie(true)
        // setAcceptThirdPartyCookies exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        myWebView.setWebViewClient(WebViewClient())

        launch(UI) {
            val response = run(CommonPool) { api.call.getBetGames() }
            // A null response or a null error makes this comparison false, so nothing is loaded
            // and the page stays blank.
            if (response?.error?.err_code == 0) {

                // The charset meta tag and the null base URL make the returned data render as the
                // body of a UTF-8 document.
                var html =
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            " <head>\n" +
                            "  <meta charset=\"utf-8\">\n" +
                            " </head>\n" +
                            " <body> \n" +
                            "  ${response.data}\n" +
                            " </body>\n" +
                            "</html>"


                (findViewById(R.id.webview) as WebView).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
