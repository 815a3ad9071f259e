/*
 * Shows a dialog-style screen that asks the user for an SMS code. While the screen is resumed it
 * tells the auth helper that the SMS question is being asked, and it requests a code unless one
 * was already sent; pausing ends the asking. The OK button sends the typed code to the API on
 * CommonPool and handles the answer back on the UI thread. The repeat button always requests a new
 * SMS.
 */
package ru.torlerel.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast

import javax.inject.Inject

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.account.data.RestrictionInfo
import ru.torlerel.app.helpers.askHelper.AuthHelper
import ru.torlerel.app.utils.Reports

class AskSmsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate; onResume and onPause dereference it with !!, so it must exist before the
     * first resume.
     */
    private var mAuthHelper: AuthHelper? = null
    /**
     * Becomes true only after cpsAuth returns, so a later resume skips the request unless force is
     * given.
     */
    private var mSmsSended = false

    @Inject
    protected lateinit var reports: Reports

    @Inject
    protected lateinit var torlerelAccountManager: TorlerelAccountManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TorlerelApplication.getComponent().inject(this)

        title = ""
        // Taps outside the dialog window do not finish the screen.
        setFinishOnTouchOutside(false)
        setContentView(R.layout.activity_dialog_sms)
        findViewById<View>(R.id.button_ok).setOnClickListener(this)
        findViewById<View>(R.id.button_repeat).setOnClickListener(this)

        mAuthHelper = TorlerelApplication.getAuthHelper(applicationContext)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // An empty field sends nothing.
            R.id.button_ok -> if (!TextUtils.isEmpty(findViewById<EditText>(R.id.editText_code)!!.text)) {
                checkSms(findViewById<EditText>(R.id.editText_code)!!.text.toString())
            }
            R.id.button_repeat -> sendSms(true)
        }
    }

    override fun onResume() {
        // Marks the asking as started before the first SMS request goes out.
        mAuthHelper!!.startAskSms()
        sendSms()

        super.onResume()
    }

    override fun onPause() {
        mAuthHelper!!.stopAskSms()

        super.onPause()
    }


    companion object {

        fun start(context: Context) {
            val starter = Intent(context, AskSmsActivity::class.java)
            // Needed when context is not an Activity, such as an application context, since
            // Android refuses to start an activity from such a context without a new task.
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)
        }
    }

    private fun sendSms(force: Boolean = false) {
        launch(UI) {
            if (mSmsSended && !force) return@launch

            run(CommonPool) {
                TorlerelApplication.getApi(applicationContext).call.cpsAuth()
            }
            mSmsSended = true
        }
    }

    private fun checkSms(code: String) {

        launch(UI) {
            val result = run(CommonPool){
                TorlerelApplication.getApi(applicationContext).call.cpsSmscheck(code)
            }

            // A null result is shown as a network error.
            if (result != null) {
                // Only the exact "authorized" value lifts the restriction, reports success and
                // closes the screen.
                if(result.data?.auth_result == "authorized") {
                    // code valid. restriction off
                    torlerelAccountManager.setRestrictionInfo(RestrictionInfo(true, null, null))
                    reports.onIndefication(torlerelAccountManager.userInfo.value?.login)
                    finish()
                } else {
                    // Code 83 keeps the screen open so the user can type again; code 82 records
                    // the restriction as failed and closes the screen once the dialog is
                    // confirmed.
                    if(result.err_code == 83) {
                        // code not valid
                        Toast.makeText(this@AskSmsActivity, R.string.error_code_not_valid, Toast.LENGTH_LONG).show()
                    } else if(result.err_code == 82) {
                        // identification failed
                        torlerelAccountManager.setRestrictionInfo(RestrictionInfo(false, null, null))
                        reports.onIndeficationFailed(torlerelAccountManager.userInfo.value?.login)

                        // cant verify user
                        val builder = AlertDialog.Builder(this@AskSmsActivity)
                        builder.setMessage(R.string.identification_text_not_identificated)
                                .setPositiveButton(R.string.dialog_ok) { _, _ -> finish() }
                        builder.show()
                    }
                }
            } else {
                Toast.makeText(this@AskSmsActivity, R.string.error_network, Toast.LENGTH_LONG).show()
            }
        }
    }

}
