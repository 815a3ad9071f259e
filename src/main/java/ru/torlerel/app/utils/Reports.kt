/*
 * Sends app analytics events to Crashlytics Answers, Yandex Metrica and the Facebook app events
 * logger. The constructor initializes all three SDKs, and each public on* method forwards to a
 * private send method. That method reports the same event to each service: to Answers as a custom
 * or purchase event, to Metrica as a hand-built JSON string, and to Facebook as a Bundle. Stake,
 * express and system bets also report a STAKE_ALL summary. SharedPreferences remember the login
 * from the last registration, so the next login with that name is reported as registration
 * complete.
 */
package ru.torlerel.app.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import io.fabric.sdk.android.Fabric

import java.math.BigDecimal
import java.util.Currency

import ru.torlerel.app.R

class Reports(val context: Application) {

    /**
     * Private preferences file named PREF_NAME; it holds only KEY_LOGIN, which onRegistration
     * writes and onLogin clears.
     */
    val prefs: SharedPreferences
    /**
     * Set only in init when needSend returns true, and every send method checks needSend again
     * before using it, so it is not read before it is set.
     */
    private lateinit var logger: AppEventsLogger

    init {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        if(needSend()){
            // Fabric is set up with both kits here, ahead of the Answers.getInstance calls in the
            // send methods.
            val fabric = Fabric.Builder(context)
                           .kits(Crashlytics(), Answers())
                           .debuggable(true)
                           .build()
            Fabric.with(fabric)

            // The timeout is in seconds: 60*30 = 1800 s, thirty minutes. The served Metrica takes it
            // in the activation config, and activation must come first.
            YandexMetrica.activate(context, YandexMetricaConfig.newConfigBuilder(context.getString(R.string.yandex_metrica_api_key))
                    .withSessionTimeout(60*30).build())
            YandexMetrica.enableActivityAutoTracking(context);

            // The Facebook SDK is initialized before activateApp and newLogger, which depend on
            // it.
            FacebookSdk.sdkInitialize(context)
            AppEventsLogger.activateApp(context)
            logger = AppEventsLogger.newLogger(context)
        }
    }

    /**
     * Compares the login with the one stored by onRegistration. A match, such as registering
     * "bob_cps" and then logging in as "bob", reports REGISTRATION_COMPLETE and removes the stored
     * value, so later logins with that name report LOGIN.
     */
    fun onLogin(login: String, currency: String) {
        val pref_login = prefs.getString(KEY_LOGIN, "")
        if (login.equals(pref_login)) {
            sendRegistredLogin(login, currency)
            prefs.edit().remove(KEY_LOGIN).apply()
        } else {
            sendLogin(login, currency)
        }
    }

    fun onRegistration(login: String, currency: String){
        // replace removes every "_cps" in the name, not only a trailing one, so "bob_cps" is
        // stored and reported as "bob".
        val new_login = login.replace("_cps", "")
        // commit writes synchronously, so the stored login is saved before the registration event
        // is sent.
        prefs.edit().putString(KEY_LOGIN, new_login).commit()
        sendRegistration(new_login, currency)
    }

    /**
     * Both identification methods report the same IDENTIFICATION event and differ only in the
     * success flag.
     */
    fun onIndefication(login: String?) {
        sendIdentification(login, true)
    }

    fun onIndeficationFailed(login: String?) {
        sendIdentification(login, false)
    }

    fun onStake(sport_id: Long, live: Boolean, sum: BigDecimal, currency: String?) {
        sendStake(sport_id, live, sum, currency)
    }

    /**
     * The Int sum becomes a BigDecimal with scale 0, so 150 is reported as "150".
     */
    fun onSystem(sum: Int, currency: String?){
        sendSystem(BigDecimal(sum), currency)
    }

    fun onExpress(sum: Int, currency: String?){
        sendExpress(BigDecimal(sum), currency)
    }

    private fun sendRegistration(login: String, currency: String){
        if(needSend()){
            // Answers receives only the event name here, while login and currency go to Metrica
            // and Facebook.
            Answers.getInstance().logCustom(CustomEvent("reg_TORLEREL"))

            var eventParameters: String = "{\"login\":\"" + login + "\",\"currency\":\"" + currency + "\"}"
            YandexMetrica.reportEvent("REGISTRATION", eventParameters)

            val bundle = Bundle()
            bundle.putString("login", login)
            bundle.putString("currency", currency)
            logger.logEvent("REGISTRATION", bundle)
        }
    }

    private fun sendLogin(login: String, currency: String){
        if(needSend()){
            Answers.getInstance().logCustom(CustomEvent("login_TORLEREL"))

            var eventParameters: String = "{\"login\":\"" + login + "\",\"currency\":\"" + currency + "\"}"
            YandexMetrica.reportEvent("LOGIN", eventParameters)

            val bundle = Bundle()
            bundle.putString("login", login)
            bundle.putString("currency", currency)
            logger.logEvent("LOGIN", bundle)
        }
    }

    private fun sendRegistredLogin(login: String, currency: String){
        if(needSend()){
            // Unlike sendRegistration and sendLogin, this Answers event carries the currency as an
            // attribute.
            Answers.getInstance().logCustom(CustomEvent("comlete_reg_TORLEREL").putCustomAttribute("currency", currency))

            var eventParameters: String = "{\"login\":\"" + login + "\",\"currency\":\"" + currency + "\"}"
            YandexMetrica.reportEvent("REGISTRATION_COMPLETE", eventParameters)

            val bundle = Bundle()
            bundle.putString("login", login)
            bundle.putString("currency", currency)
            logger.logEvent("REGISTRATION_COMPLETE", bundle)
        }
    }

    private fun sendIdentification(login: String?, success: Boolean){
        if(needSend()){
            if(success){
                Answers.getInstance().logCustom(CustomEvent("identification_TORLEREL"))
            }else{
                Answers.getInstance().logCustom(CustomEvent("identification_failed_TORLEREL"))
            }

            // A null login is written as the text null in the Metrica JSON, while the Bundle
            // stores the null itself.
            var eventParameters: String ="{\"login\":\"" + (login ?: "null") + "\",\"success\":\"" + (if(success) "1" else "0") + "\"}"
            YandexMetrica.reportEvent("IDENTIFICATION", eventParameters)

            val bundle = Bundle()
            bundle.putString("login", login)
            bundle.putString("success", if(success) "1" else "0")
            logger.logEvent("IDENTIFICATION", bundle)
        }
    }

    private fun sendStake(sport_id: Long, live: Boolean, sum: BigDecimal, currency: String?){
        if(needSend()){
            // Currency.getInstance throws for a code it does not recognize. The catch drops only
            // the Answers purchase, so the Metrica and Facebook events still go out.
            try {
                Answers.getInstance().logPurchase(
                    PurchaseEvent()
                        .putCurrency(Currency.getInstance(currency))
                        .putItemPrice(sum)
                        .putItemName(sport_id.toString())
                        .putItemType(if (live) "live" else "line")
                )
            } catch (err: Exception) {
            }

            var eventParameters: String ="{\"sportid\":\"" + sport_id +
                                          "\",\"live\":\"" + (if(live) "1" else "0") +
                                          "\",\"sum\":\"" + sum.toString() +
                                          "\",\"currency\":\"" + (currency ?: "null") + "\"}"
            YandexMetrica.reportEvent("STAKE", eventParameters)

            val bundle = Bundle()
            // sportid is stored as a Long here, while every other value in these bundles is a
            // String.
            bundle.putLong("sportid", sport_id)
            bundle.putString("live", if(live) "1" else "0")
            bundle.putString("sum", sum.toString())
            bundle.putString("currency", currency ?: "null")
            logger.logEvent("STAKE", bundle)

            // For sport 5, a live bet, sum 10 and currency RUB, this gives {"ordinar" : {
            // "sportid":"5","live":"1","sum":"10","currency":"RUB"}}. Express and system nest
            // their fields under their own key and also add a top-level sum. In every case, the
            // Facebook STAKE_ALL bundle carries only sum and currency.
            var common_eventParameters: String = "{\"ordinar\" : { \"sportid\":\"" + sport_id +
                    "\",\"live\":\"" + (if(live) "1" else "0") +
                    "\",\"sum\":\"" + sum.toString() +
                    "\",\"currency\":\"" + (currency ?: "null") + "\"}}"
            YandexMetrica.reportEvent("STAKE_ALL", common_eventParameters)

            val commonBundle = Bundle()
            commonBundle.putString("sum", sum.toString())
            commonBundle.putString("currency", currency ?: "null")
            logger.logEvent("STAKE_ALL", commonBundle)
        }
    }

    private fun sendExpress(sum: BigDecimal, currency: String?){
        if(needSend()){
            // Express and system purchases set no item name, only an item type.
            try {
                Answers.getInstance().logPurchase(
                    PurchaseEvent()
                        .putCurrency(Currency.getInstance(currency))
                        .putItemPrice(sum)
                        .putItemType("express")
                )
            } catch (err: Exception) {
            }

            var eventParameters: String ="{\"sum\":\"" + sum.toString() +
                    "\",\"currency\":\"" + (currency ?: "null") + "\"}"
            YandexMetrica.reportEvent("EXPRESS", eventParameters)

            val bundle = Bundle()
            bundle.putString("sum", sum.toString())
            bundle.putString("currency", currency ?: "null")
            logger.logEvent("EXPRESS", bundle)

            // For sum 25 and currency RUB, this gives {"express": { "sum":"25","currency":"RUB"},
            // "sum":"25"}.
            var common_eventParameters: String ="{\"express\": { \"sum\":\"" + sum.toString() +
                    "\",\"currency\":\"" + (currency ?: "null") + "\"}, \"sum\":\"" + sum.toString() +"\"}"
            YandexMetrica.reportEvent("STAKE_ALL", common_eventParameters)

            val commonBundle = Bundle()
            commonBundle.putString("sum", sum.toString())
            commonBundle.putString("currency", currency ?: "null")
            logger.logEvent("STAKE_ALL", commonBundle)
        }
    }

    private fun sendSystem(sum: BigDecimal, currency: String?){
        if(needSend()){
            try {
                Answers.getInstance().logPurchase(
                    PurchaseEvent()
                        .putCurrency(Currency.getInstance(currency))
                        .putItemPrice(sum)
                        .putItemType("system")
                )
            } catch (err: Exception) {
            }

            var eventParameters: String ="{\"sum\":\"" + sum.toString() +
                    "\",\"currency\":\"" + (currency ?: "null") + "\"}"
            YandexMetrica.reportEvent("SYSTEM", eventParameters)

            val bundle = Bundle()
            bundle.putString("sum", sum.toString())
            bundle.putString("currency", currency ?: "null")
            logger.logEvent("SYSTEM", bundle)

            // Same shape as the express summary, keyed by system instead.
            var common_eventParameters: String ="{\"system\": { \"sum\":\"" + sum.toString() +
                    "\",\"currency\":\"" + (currency ?: "null") + "\"}, \"sum\":\"" + sum.toString() +"\"}"
            YandexMetrica.reportEvent("STAKE_ALL", common_eventParameters)

            val commonBundle = Bundle()
            commonBundle.putString("sum", sum.toString())
            commonBundle.putString("currency", currency ?: "null")
            logger.logEvent("STAKE_ALL", commonBundle)
        }
    }

    companion object{
        /**
         * The setters are private, so other classes can only read these names, through static
         * getters.
         */
        @JvmStatic
        var PREF_NAME: String = "Answers"
            private set
        @JvmStatic
        var KEY_LOGIN: String = "login"
            private set

        /**
         * Returns true unconditionally, so init and every send method always run their reporting
         * code.
         */
        fun needSend() : Boolean{
            return true
        }
    }
}
