/*
 * Shows the CUPIS identification instructions and links, with a button that requests an SMS and
 * closes the screen once the account is approved. Everything is wired in onCreate. The api field
 * is set before the layout is inflated. The button's visibility follows the account manager's
 * restriction info, observed with this activity as lifecycle owner, and the approval check after
 * the SMS request reads that same live value.
 */
package ru.torlerel.app.ui.activities.cupis

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.controllers.account.data.RestrictionInfo
import ru.torlerel.app.ui.activities.BaseTorlerelActivity

class IdentificationActivity : BaseTorlerelActivity() {

    companion object {
        /**
         * Builds an intent with no extras, so the screen needs nothing passed in to open.
         */
        fun start(context: Context) {
            val starter = Intent(context, IdentificationActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Being lateinit, reading it before onCreate assigns it throws; the observer below calls
     * getApi again instead of reading this field.
     */
    private lateinit var mApi: TorlerelApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApi = TorlerelApplication.getApi(applicationContext)
        setContentView(R.layout.activity_identification)

        // The !! throws if the theme provides no action bar; the up arrow it enables is handled as
        // android.R.id.home in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Only GONE counts as hidden, so a layout left INVISIBLE would be switched to GONE on the
        // first click rather than shown.
        findViewById<TextView>(R.id.textView_instruction).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.layout_instruction).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.layout_instruction).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.layout_instruction).visibility = View.GONE
            }
        }
        findViewById<Button>(R.id.button_identification).setOnClickListener {
            // askSms waits off the main thread on the IO pool (a wait there would take CommonPool's
            // only thread on a two-core device, and the SMS screen needs it); the approval check
            // after it resumes on the UI thread, so the activity closes only once the SMS request
            // has returned and approve is exactly true.
            launch(UI) {
                run(Dispatchers.IO) {
                    TorlerelApplication.getAuthHelper(applicationContext).askSms()
                }
                // A null value, or approve being false or null, leaves the activity open after the
                // request.
                if (torlerelAccountManager.restrictionInfo.value?.approve == true) {
                    finish()
                }
            }
        }
        (listOf<TextView>(
                findViewById(R.id.textView_link_1),
                findViewById(R.id.textView_link_2),
                findViewById(R.id.textView_link_3),
                findViewById(R.id.textView_link_4),
                findViewById(R.id.textView_link_5)
        )).map { it.movementMethod = LinkMovementMethod.getInstance() }

        // The identification button is shown only to logged-in users without a CUPIS id
        torlerelAccountManager.restrictionInfo.observe(this, Observer<RestrictionInfo> {
            // The value may be null; for example, logged in with cps null or "" shows the button,
            // logged in with "123" hides it, and logged out always hides it.
            if(TorlerelApplication.getApi(applicationContext).isLoggedIn){
                if(null == it?.cps || it.cps?.isEmpty() == true){
                    findViewById<Button>(R.id.button_identification).visibility = View.VISIBLE
                    return@Observer;
                }
            }
            findViewById<Button>(R.id.button_identification).visibility = View.GONE
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Returning true marks the up arrow as consumed after closing; any other item falls
        // through to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
