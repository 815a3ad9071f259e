/*
 * Opens a payment form for a deposit or a withdrawal in an embedded WebView. The caller uses start
 * to put a type and a payment-system key into the intent, and onCreate reads them back to choose
 * the form path and the screen title. The session id is fetched off the main thread, and setUrl
 * then loads the full address at most once. Each time the screen pauses, the account state is
 * refreshed.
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
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.R

class DepositWebActivity : BaseTorlerelActivity() {
    /**
     * Holds TYPE_DEPOSIT or TYPE_WITHDRAW once the extras are read; it stays 0 when the intent has
     * no KEY_TYPE extra.
     */
    private var mType: Int = 0
    private var mPayKey: String? = null
    /**
     * Set by setUrl after the first load, so later calls do nothing.
     */
    private var mUrlSetted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.extras != null && intent.extras.containsKey(KEY_TYPE)) {
            // If the type key were present but not an int, the value would fall back to a deposit.
            mType = intent.getIntExtra(KEY_TYPE, TYPE_DEPOSIT)
            mPayKey = intent.extras.getString(KEY_PAY_KEY)
        }

        val webView = findViewById<WebView>(R.id.webview)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Cookies are accepted for the whole process, because CookieManager is a singleton.
        CookieManager.getInstance().setAcceptCookie(true)
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Third-party cookies can be set per WebView only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        if (Build.VERSION.SDK_INT >= 19) {
        }
        val url = StringBuilder()
        if (mType == TYPE_DEPOSIT) {
            url.append(api.baseUrl + "/api/pay/in/form")
            setTitle(R.string.title_deposit)
        } else if (mType == TYPE_WITHDRAW){
            url.append(api.baseUrl + "/api/pay/out/form")
            setTitle(R.string.title_withdraw)
        }
        // For a deposit with key "card", this builds baseUrl +
        // "/api/pay/in/form?pay-sys=card&platforma=ANDROID1&session=", and the session id is
        // appended later.
        var urlStr = url.append("?pay-sys=" + mPayKey + "&platforma=ANDROID1&session=").toString()
        // The session id is fetched off the main thread, then the page is loaded on the UI thread
        launch(UI) {
            urlStr += run(CommonPool) { api.sessionId }
            setUrl(urlStr)
        }

    }

    /**
     * Loads the address only on the first call, so any repeat call cannot reload the page.
     */
    fun setUrl(url: String) {
        if (!mUrlSetted) {
            findViewById<WebView>(R.id.webview).loadUrl(url)
            mUrlSetted = true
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

    override fun onPause() {
        // Runs before super.onPause, on every pause.
        torlerelAccountManager.updateAccountState()
        super.onPause()
    }

    companion object {

        val TYPE_DEPOSIT = 1
        val TYPE_WITHDRAW = 2
        val KEY_PAY_KEY = "pay_key"
        val KEY_TYPE = "type"

        /**
         * Packs both extras that onCreate expects and starts the screen from the given context.
         */
        fun start(context: Context, type: Int, pay_key: String) {
            val starter = Intent(context, DepositWebActivity::class.java)
            starter.putExtra(KEY_TYPE, type)
            starter.putExtra(KEY_PAY_KEY, pay_key)
            context.startActivity(starter)
        }
    }


}
