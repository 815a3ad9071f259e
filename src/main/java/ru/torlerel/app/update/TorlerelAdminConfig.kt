/*
 * Keeps an API base URL and the settings of a prize draw called Act16 in the app's default
 * SharedPreferences, and refreshes both from a remote admin endpoint. Construction starts a Timer
 * that runs update at once and then every five minutes on the timer's own thread. update reads the
 * admin data, stores a changed URL and tells the URL listener, then writes each action_16 entry
 * matching the user's restriction country and hands the re-read settings to the Act16 listener.
 * destoroy stops the timer.
 */
package ru.torlerel.app.update

import android.content.Context
import android.preference.PreferenceManager
import java.util.Timer
import java.util.TimerTask
import ru.torlerel.app.api.TorlerelDevApi
import ru.torlerel.app.controllers.account.TorlerelAccountManager

/**
 * changeListener may be null and is checked before use, while act16ChangeListener is always
 * called; both are invoked from the timer thread, not the main thread.
 */
class TorlerelAdminConfig constructor(val context:Context, val accountManager: TorlerelAccountManager, val changeListener: onApiUrlChangeListener?, val act16ChangeListener: onAct16ChangeListener ) {

    interface onApiUrlChangeListener{
        fun onApiUrlChange(newvalue:String)
    }

    interface onAct16ChangeListener {
        fun onAct16Change(newvalue: Act16)
    }

    companion object {
        @JvmStatic val KEY_API_URL = "KEY_API_URL"

        //Параметры Игры Акция 16
        @JvmStatic val KEY_ACT16_ACTIVE = "KEY_ACTION_16_ACTIVE"
        @JvmStatic val KEY_ACT16_PRIZE_FUND = "KEY_ACTION_16_PRICE_FUND"
        @JvmStatic val KEY_ACT16_PRIZE_COUNT = "KEY_ACTION_16_PRICE_COUNT"
        @JvmStatic val KEY_ACT16_CURRENCY = "KEY_ACTION_16_CURRENCY"
        @JvmStatic val KEY_ACT16_ROUND_DURATION = "KEY_ACTION_16_ROUND_DURATION"
        @JvmStatic val KEY_ACT16_BANNER_IMAGE = "KEY_ACTION_16_BANNER_IMAGE"
        @JvmStatic val KEY_ACT16_MESSAGE = "KEY_ACTION_16_MESSAGE"

        /**
         * 5 * 60 * 1000 = 300000 milliseconds, so one refresh every five minutes.
         */
        @JvmStatic val REFRESH_INTERVAL = 5*60*1000.toLong()
    }

    /**
     * The constructor defaults fill any field that is missing from preferences or from the remote
     * data.
     */
    class Act16(var prize_fund:Double = 100000.0, var currency:String = "RUB", var count_prize_places:Int? = 10, var round_duration:Int? = 24, var active:Boolean? = true, var banner_image:String? = null, var message:String? = null)

    val devApi = TorlerelDevApi(context)

    val task = object : TimerTask() {
        override fun run() {
            this@TorlerelAdminConfig.update()
        }
    }
    var timer = Timer()

    init {
        // A zero delay makes the first refresh start as soon as the object is built.
        timer.schedule(task,0L,REFRESH_INTERVAL)
    }

    fun setApiUrl(url:String) {
        // An empty string is ignored, so the stored address stays in place.
        if(!url.equals("")) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_API_URL, url).apply()
        }

    }

    /**
     * The built-in default is returned when nothing is stored or the stored value is empty.
     */
    fun getApiUrl():String{
        var address = "http://203.0.113.14:10300" //подставлять, если не задан
        var prefsaddress = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_API_URL,address)
        if(prefsaddress!=null &&  !prefsaddress.equals("")){
            address = prefsaddress
        }
        return address
    }

    fun setAct16(option:Act16) {

        // Null fields are stored as fixed values: active becomes false, the prize count 10 and the
        // round duration 24. The fund is saved as a Float, so it can lose precision.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(KEY_ACT16_ACTIVE, option.active?:false)
            .putFloat(KEY_ACT16_PRIZE_FUND,option.prize_fund.toFloat())
            .putInt(KEY_ACT16_PRIZE_COUNT,option.count_prize_places?:10)
            .putString(KEY_ACT16_CURRENCY,option.currency)
            .putInt(KEY_ACT16_ROUND_DURATION, option.round_duration?:24)
            .putString(KEY_ACT16_BANNER_IMAGE, option.banner_image)
            .putString(KEY_ACT16_MESSAGE, option.message)
            .apply()

    }

    fun getAct16():Act16{
        var option:Act16 = Act16()
        var prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // Each key is read only if present, so an absent key keeps the constructor default; an
        // absent active flag reads back as true.
        if(prefs.contains(KEY_ACT16_ACTIVE)){
            option.active = prefs.getBoolean(KEY_ACT16_ACTIVE,false)
        }

        if(prefs.contains(KEY_ACT16_PRIZE_FUND)){
            option.prize_fund = prefs.getFloat(KEY_ACT16_PRIZE_FUND,100000f).toDouble()
        }

        if(prefs.contains(KEY_ACT16_PRIZE_COUNT)){
            option.count_prize_places = prefs.getInt(KEY_ACT16_PRIZE_COUNT,10)
        }

        if(prefs.contains(KEY_ACT16_CURRENCY)){
            option.currency = prefs.getString(KEY_ACT16_CURRENCY,"RUB")
        }

        if(prefs.contains(KEY_ACT16_ROUND_DURATION)){
            option.round_duration = prefs.getInt(KEY_ACT16_ROUND_DURATION,24)
        }

        if(prefs.contains(KEY_ACT16_BANNER_IMAGE)){
            option.banner_image = prefs.getString(KEY_ACT16_BANNER_IMAGE,"")
        }

        if(prefs.contains(KEY_ACT16_MESSAGE)){
            option.message = prefs.getString(KEY_ACT16_MESSAGE,"")
        }
        return option
    }

    fun update() {
        var version = devApi.getAdminApiData()

        var api_url = version?.api_url
        if(api_url!=null){
            var oldurl = getApiUrl()
            // The old value includes the default, so a remote URL equal to the default with
            // nothing stored causes no write or notification.
            if(!api_url.equals(oldurl)){ //обновление адреса
                setApiUrl(api_url?:"")
                if(changeListener!=null) {
                    changeListener.onApiUrlChange(getApiUrl())
                }
            }
        }

        var userrestiriction = accountManager.restrictionInfo?.value
        var country: String? = null
        if(userrestiriction!=null){
            country = userrestiriction.country
        }

        if(country!=null){
            var action16 = version?.action_16

            action16?.forEach{
                // Every matching entry is saved and reported, so with several matches the listener
                // fires once per match and the last one stays stored.
                if(it?.country_codes?.contains(country!!)==true) {

                    //Установка параметров розыгрыша
                    var act16 = Act16()
                    act16.active = it.active

                    // Unparseable numbers keep the default; a prize fund of "abc" stays 100000.0.
                    act16.prize_fund = it.prize_fund?.toDoubleOrNull()?:act16.prize_fund
                    act16.count_prize_places = it.count_prize_places?.toIntOrNull()?:act16.count_prize_places
                    act16.currency  = it.currency?:act16.currency
                    act16.round_duration = it.round_duration?.toIntOrNull()?:act16.round_duration
                    act16.message = it.message
                    act16.banner_image = it.banner_image

                    setAct16(act16)
                    // apply updates the in-memory preferences at once, so getAct16 sees the values
                    // just written.
                    act16ChangeListener.onAct16Change(getAct16())
                }
            }

        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so this instance stops refreshing for good.
     */
    fun destoroy(){
        timer.cancel()
        timer.purge()
    }
}
