/*
 * Shows the rules page in a WebView by POSTing the app's rules data to the API base address plus
 * /rules; the up arrow closes the screen.
 */
package ru.torlerel.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.torlerel.app.R

/**
 * The betting rules: the server's rules page, posted with the platform and language of the app
 * (TorlerelApiCall.getRulesData).
 */
class RulesActivity : BaseTorlerelActivity() {

    companion object {
        const val RULES_PATH = "/rules"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, RulesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The theme must give an action bar; with none, !! throws here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.header_rules)

        val webView = findViewById<WebView>(R.id.webview)
        // A plain WebViewClient keeps links followed on the page inside this WebView instead of
        // passing them to a browser.
        webView.webViewClient = WebViewClient()
        // postUrl sends a POST with these bytes as its body, so the page comes back for this app's
        // platform and language.
        webView.postUrl(api.baseUrl + RULES_PATH, api.call.getRulesData())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
