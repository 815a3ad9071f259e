package ru.torlerel.app.helpers.askHelper

import android.content.Context

/**
 * Asks the user again, from a worker thread: to log in when the session has expired, or for the
 * SMS code (CUPIS). The activity in front receives the broadcast (BaseTorlerelActivity) and opens
 * AskAuthActivity or AskSmsActivity, which mark the asking while they are shown.
 */
class AuthHelper(appContext: Context) {
    private val mAuth = SimpleAskHelper(appContext)
    private val mSms = SimpleAskHelper(appContext)

    fun askAuth(): Boolean = mAuth.ask(ACTION_REAUTH)

    fun isAskingAuth(): Boolean = mAuth.isAsking()

    fun startAskAuth() = mAuth.startAsk()

    fun stopAskAuth() = mAuth.stopAsk()

    fun setAuth(result: Boolean) = mAuth.setResult(result)

    fun askSms(): Boolean = mSms.ask(ACTION_SMS)

    fun isAskingSms(): Boolean = mSms.isAsking()

    fun startAskSms() = mSms.startAsk()

    fun stopAskSms() = mSms.stopAsk()

    companion object {
        // BaseTorlerelActivity.ACTION_REAUTH and ACTION_SMS
        const val ACTION_REAUTH = "action_reauth"
        const val ACTION_SMS = "action_sms"
    }
}
