/*
 * Base activity that sets up dependency injection and the API client in onCreate. While the
 * activity is resumed, it listens for two broadcasts that open the re-authentication or SMS prompt
 * screens. The receivers are built once in onCreate, registered in onResume and unregistered in
 * onPause, so each resume and pause pair must stay balanced. In CUPIS builds, onResume also
 * decides whether to show the identification banner from the subclass layout, sometimes after a
 * background account refresh. In other builds the banner is always hidden.
 */
package ru.torlerel.app.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button

import javax.inject.Inject

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.ui.activities.cupis.IdentificationActivity

open class BaseTorlerelActivity : AppCompatActivity() {
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    private var mAuthReceiver: BroadcastReceiver? = null
    private var mSmsReciever: BroadcastReceiver? = null
    protected lateinit var api: TorlerelApi
        private set

    @Inject
    lateinit var torlerelAccountManager: TorlerelAccountManager
        protected set

    /**
     * Cached banner view. It stays null, and is looked up again on every resume, when the current
     * layout has no banner_verification view.
     */
    internal var mBannerVerifcation: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before onResume reads torlerelAccountManager, otherwise that lateinit
        // field is still unset.
        TorlerelApplication.getComponent().inject(this)
        api = TorlerelApplication.getApi(applicationContext)

        mAuthReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(ACTION_REAUTH, "recieve reauth")
                val authHelper = TorlerelApplication.getAuthHelper(applicationContext)
                // The helper check stops repeated broadcasts from opening a second prompt screen
                // while one is already open.
                if (!authHelper.isAskingAuth()) {
                    AskAuthActivity.start(this@BaseTorlerelActivity)
                }
            }
        }


        mSmsReciever = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(ACTION_SMS, "recieve sms broadcast")
                val authHelper = TorlerelApplication.getAuthHelper(applicationContext)
                if (!authHelper.isAskingSms()) {
                    AskSmsActivity.start(this@BaseTorlerelActivity)
                }
            }

        }
    }

    companion object {


        val ACTION_REAUTH = "action_reauth"

        val ACTION_SMS = "action_sms"
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means prompts are only started by the
        // activity in the foreground.
        registerReceiver(mAuthReceiver, IntentFilter(ACTION_REAUTH))
        registerReceiver(mSmsReciever, IntentFilter(ACTION_SMS))

        if (BuildConfig.CUPIS) {
            if (mBannerVerifcation == null) {
                // This runs after the subclass onCreate has set its layout, so the lookup searches
                // the subclass view tree.
                mBannerVerifcation = findViewById(R.id.banner_verification)

                val buttonNext = findViewById(R.id.button_identification_banner) as Button?
                buttonNext?.setOnClickListener {
                    IdentificationActivity.start(this)
                }
            }

            if (mBannerVerifcation != null) {

                // The banner stays visible only for a logged-in user without a CPS identification
                launch(UI) {

                    if (api.login == null) {
                        mBannerVerifcation!!.visibility = android.view.View.GONE
                        return@launch
                    }

                    val restrictionInfo = torlerelAccountManager.restrictionInfo.value

                    // An empty cps string counts as not identified. For example, cps = "" has
                    // length 0, so it falls through to the refresh below.
                    if (restrictionInfo?.cps != null && restrictionInfo.cps!!.length > 0) {

                        mBannerVerifcation!!.visibility = android.view.View.GONE
                        return@launch
                    }

                    // The account refresh is blocking, so it runs on CommonPool. The coroutine
                    // then resumes on the UI thread before it touches the banner view.
                    run(CommonPool) {
                        torlerelAccountManager.updateAccountStateSync()
                    }


                    val restrictionInfoSync = torlerelAccountManager.restrictionInfo.value


                    if (restrictionInfoSync?.cps != null && restrictionInfoSync.cps!!.length > 0) {

                        mBannerVerifcation!!.visibility = android.view.View.GONE
                        return@launch
                    }

                    mBannerVerifcation!!.visibility = android.view.View.VISIBLE

                }


            }
        } else {

            if (mBannerVerifcation == null) {
                mBannerVerifcation = findViewById(R.id.banner_verification)
            }

            // Non-CUPIS builds never show the banner, and the ?. call skips layouts that have no
            // banner view.
            mBannerVerifcation?.visibility = android.view.View.GONE

        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mAuthReceiver)
        unregisterReceiver(mSmsReciever)
    }
}
