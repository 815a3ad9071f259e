/*
 * Central access point for the app's server API, the signed-in Android account and the video
 * backend. The constructor injects dependencies, fetches the AccountManager and then calls
 * setBaseUrl. setBaseUrl builds every service interface, bundles the per-area implementations into
 * call and picks a video implementation by build country, so it must run before anything touches
 * call or videoApi. Account, login and session values are read from AccountManager on every access
 * rather than cached. auth fills TorlerelAccountManager with the logged-in user's data, while
 * resultCache and the weak video-listener list persist for the life of the instance.
 */
package ru.torlerel.app.api

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

import com.crashlytics.android.Crashlytics

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.api.response.api2.Auth2Response
import ru.torlerel.app.api.response.api2.MatchResult2Response
import ru.torlerel.app.api.response.api2.TotoShow2Response
import ru.torlerel.app.api.services.TorlerelApiCall
import ru.torlerel.app.api.services.impl.Act16ApiImpl
import ru.torlerel.app.api.services.impl.AuthApiImpl
import ru.torlerel.app.api.services.impl.BasketApiImlp
import ru.torlerel.app.api.services.impl.CpsApiImpl
import ru.torlerel.app.api.services.impl.DevApiImpl
import ru.torlerel.app.api.services.impl.FavoritesApiImpl
import ru.torlerel.app.api.services.impl.LineApiImpl
import ru.torlerel.app.api.services.impl.MiscApiImpl
import ru.torlerel.app.api.services.impl.TotoApiImpl
import ru.torlerel.app.api.services.impl.UpdateApiImpl
import ru.torlerel.app.api.services.impl.UserApiImpl
import ru.torlerel.app.api.services.retrofit.IDevService
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2
import ru.torlerel.app.api.services.retrofit.ITorlerelAPI2WithSession
import ru.torlerel.app.api.services.retrofit.ITorlerelRUAPI
import ru.torlerel.app.api.services.retrofit.ITorlerelWithSessionService
import ru.torlerel.app.api.services.retrofit.IUpdateService
import ru.torlerel.app.api.services.retrofit.generators.DevServiceGenerator
import ru.torlerel.app.api.services.retrofit.generators.UpdateServiceGenerator
import ru.torlerel.app.api.utils.ServiceGenerator
import ru.torlerel.app.api.video.IVideoApi
import ru.torlerel.app.api.video.KzVideoApi
import ru.torlerel.app.api.video.RuVideoApi
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.account.data.BalanceInfo
import ru.torlerel.app.controllers.account.data.convert
import ru.torlerel.app.controllers.account.data.RestrictionInfo
import ru.torlerel.app.controllers.account.data.UserInfo
import ru.torlerel.app.services.FirebaseRegistrationIntentService

/**
 * Covers the deprecated android.preference.PreferenceManager, which several methods here use to
 * read settings.
 */
@Suppress("DEPRECATION")
class TorlerelApi(private val context: Context,
               baseUrl: String,
               videoBaseUrl: String) {

    /**
     * Filled by the component inject call in init, so it is ready before auth or logout can use
     * it.
     */
    @Inject
    lateinit var torlerelAccountManager: TorlerelAccountManager
    /**
     * Replaced with a new bundle on every setBaseUrl call, so code holding an earlier reference
     * keeps talking to the old services.
     */
    lateinit var call: TorlerelApiCall
        private set
    /**
     * Backing field that setBaseUrl overwrites, so baseUrl always reports the most recently
     * applied host.
     */
    private var _baseUrl: String = baseUrl
    val baseUrl: String
        get() = _baseUrl
    private lateinit var accountManager: AccountManager
    private lateinit var videoApi: IVideoApi

    // updater API service
    private lateinit var updateService: IUpdateService

    // API2 services
    private lateinit var torlerelWithSessionService: ITorlerelWithSessionService
    private lateinit var torlerelApi2Session: ITorlerelAPI2WithSession
    private lateinit var torlerelApi2: ITorlerelAPI2

    // apiru services
    private lateinit var torlerelRUAPI: ITorlerelRUAPI

    // analytics API
    private lateinit var devService: IDevService

    /**
     * Listeners are held weakly, so registering does not keep them alive; cleared entries are
     * dropped the next time listeners are notified.
     */
    private val mVideoUpdateListeners = ArrayList<WeakReference<IVideoApi.IVideoUpdateListener>>()

    /**
     * Order matters: injection and the AccountManager must be in place before setBaseUrl builds
     * services and starts the first video update.
     */
    init {
        TorlerelApplication.getComponent().inject(this)
        accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        setBaseUrl(baseUrl, videoBaseUrl)
    }

    /**
     * Rebuilds every service and call from scratch. Only the session, API2 and API2-session
     * services use baseUrl. The RU API, dev and update services get their hosts elsewhere, so they
     * do not change when baseUrl changes.
     */
    public fun setBaseUrl(baseUrl: String, videoBaseUrl: String) {
        _baseUrl = baseUrl
        updateService = UpdateServiceGenerator.createUpdateService()
        torlerelWithSessionService = ServiceGenerator.createSessionService(ITorlerelWithSessionService::class.java, this, baseUrl)
        torlerelApi2 = ServiceGenerator.createAPI2Service(ITorlerelAPI2::class.java, this, baseUrl)
        torlerelApi2Session = ServiceGenerator.createAPI2SessionService(ITorlerelAPI2WithSession::class.java,  this, baseUrl)
        torlerelRUAPI = ServiceGenerator.createRuAPIService(ITorlerelRUAPI::class.java, this, "https://apiru.sportsbook.example/apiru/v1/")
        devService = DevServiceGenerator.createDevService("http://api.devmetrics.example")

        call = TorlerelApiCall(
                AuthApiImpl(this, torlerelApi2, torlerelApi2Session),
                LineApiImpl(this, torlerelApi2Session),
                UserApiImpl(this, torlerelApi2Session),
                BasketApiImlp(this, torlerelApi2Session),
                Act16ApiImpl(this, torlerelApi2Session, torlerelApi2),
                CpsApiImpl(this, torlerelApi2Session),
                TotoApiImpl(this, torlerelApi2Session),
                FavoritesApiImpl(this, torlerelApi2Session),
                MiscApiImpl(this, torlerelWithSessionService, torlerelApi2, torlerelApi2Session),
                DevApiImpl(context.applicationContext.packageName, devService),
                UpdateApiImpl(this, updateService))

        // Only RU uses videoBaseUrl. KZ and any other country use the KZ video host (setting KEY_VIDEO_KZ_URL)
        // and its player host (setting KEY_VIDEO_KZ_EMBED_URL).
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The defaults apply only when these keys have never been stored.
        val kzVideoUrl = preferences.getString("KEY_VIDEO_KZ_URL", "http://video-kz.example")
        val kzEmbedUrl = preferences.getString("KEY_VIDEO_KZ_EMBED_URL", "http://video.example")
        // The KZ and else branches are identical, so a GE build, for example, also gets
        // KzVideoApi. Every branch sends backend updates to callOnVideoUpdateListeners.
        videoApi = when (BuildConfig.COUNTRY) {
            "KZ" -> KzVideoApi(kzVideoUrl, IVideoApi.VideoUpdateListener { callOnVideoUpdateListeners() }, kzEmbedUrl)
            "RU" -> RuVideoApi(videoBaseUrl, IVideoApi.VideoUpdateListener { callOnVideoUpdateListeners() })
            else -> KzVideoApi(kzVideoUrl, IVideoApi.VideoUpdateListener { callOnVideoUpdateListeners() }, kzEmbedUrl)
        }
        // Starts a background refresh right away, so a new backend begins loading as soon as it is
        // installed.
        updateVideo()
    }

    /**
     * Maps the autoacceptPref setting to a request value: true gives 3, and false or unset gives
     * 1.
     */
    fun basketChanges(): Int {
        val sharedpref = PreferenceManager.getDefaultSharedPreferences(context)
        return if (sharedpref.getBoolean("autoacceptPref", false)) 3 else 1
    }

    /**
     * Maps the handicapacceptPref setting the same way: true gives 2, and false or unset gives 1.
     */
    fun basketHandicaps(): Int {
        val sharedpref = PreferenceManager.getDefaultSharedPreferences(context)
        return if (sharedpref.getBoolean("handicapacceptPref", false)) 2 else 1
    }

    /**
     * ok is true only when the object is built through success; error leaves login, session and
     * currency null.
     */
    data class AuthResult(var login: String? = null,
                          var vip: Boolean = false,
                          var password: String? = null,
                          var session: String? = null,
                          var currency: String? = null,
                          var approve: Boolean? = null,
                          var ok: Boolean = false,
                          var error: String? = null,
                          var code: Int? = null) {

        companion object {
            fun success(login: String, vip: Boolean, password: String, session: String, currency: String, approve: Boolean): AuthResult {
                return AuthResult(login, vip, password, session, currency, approve, true)
            }

            /**
             * auth passes a null code when there was no server response to take a code from.
             */
            fun error(code: Int? = null, error: String): AuthResult {
                return AuthResult(ok = false, error = error, code = code)
            }
        }
    }

    // language id used by the API
    val langId: Int
        get() {
            // Only the language part of the default locale counts, so ru_KZ and ru_RU both give 0,
            // and an unlisted language such as fr falls to 2.
            val locale = Locale.getDefault()
            return when (locale.language) {
                "ru" -> 0
                "kk" -> 1
                "zh" -> 3
                "ka" -> 8
                "uk" -> 9
                "it" -> 5
                "es" -> 6
                "de" -> 7
                "tr" -> 14
                else -> 2
            }
        }

    /**
     * Collects every selected odd from every item and maps the key select[minid] to its eventid.
     * For example, minid 12 with eventid 345 gives "select[12]" = 345. Items whose selectedOdds is
     * null are skipped, and a repeated minid keeps the last eventid.
     */
    fun createTotoParameters(items: ArrayList<TotoShow2Response.TotoListItem>): HashMap<String, Long> {
        val parameters = HashMap<String, Long>()
        items.filter { it.selectedOdds != null }
                .flatMap { it.selectedOdds }
                .forEach {
                    parameters[String.format("select[%s]", it.minid)] = it.eventid
                }
        return parameters
    }

    val country: String?
        get() {
            val sharedpref = PreferenceManager.getDefaultSharedPreferences(context)
            // The stored value "---" means no country was picked, so it is reported as null.
            var country = sharedpref.getString("countryPref", null)
            if ("---" == country) {
                country = null
            }
            return country
        }
    val account: Account?
        get() {
            // If several accounts of this type exist, only the first is used; with none, login is
            // null and isLoggedIn is false.
            val accounts = accountManager.getAccountsByType("ru.torlerel.app")
            return if (accounts != null && accounts.size > 0) accounts[0] else null
        }
    val login: String?
        get() = account?.name

    val isLoggedIn: Boolean
        get() = account != null

    fun setPassword(new_pass: String) {
        accountManager.setPassword(account, new_pass)
    }

    /**
     * blockingGetAuthToken blocks until the authenticator answers, and AccountManager forbids
     * calling it on the main thread. Cancellation, IO and authenticator failures are only printed,
     * so callers get null in those cases, just as when no account exists.
     */
    val sessionId: String?
        get() {
            var session_id: String? = null
            val account = account
            if (account != null) {
                try {
                    session_id = accountManager.blockingGetAuthToken(account, "all", true)
                } catch (e: OperationCanceledException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: AuthenticatorException) {
                    e.printStackTrace()
                }
            }
            return session_id
        }

    /**
     * Only hands the problem to the AuthHelper. The stored token stays valid until
     * realInvalidateAuth runs.
     */
    fun invalidateAuth() {
        // ask the AuthHelper to deal with this
        TorlerelApplication.getAuthHelper(context).askAuth()
    }

    /**
     * Reads the current token first, which can block, and then removes it from the AccountManager
     * cache for this account's type.
     */
    fun realInvalidateAuth() {
        val session_id = sessionId
        account?.let {
            accountManager.invalidateAuthToken(it.type, session_id)
        }
    }

    /**
     * Removes the account without waiting for the result, then clears the user, balance and other
     * data held by TorlerelAccountManager.
     */
    fun logout(activity: Activity) {
        account?.let {
            accountManager.removeAccount(it, null, null)
        }
        torlerelAccountManager.clearAll()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun auth(context: Context, login: String, password: String): AuthResult {

        // get info about user
        val result: Auth2Response? = call.auth(login, password)

        // Only non-DEV builds attach the login to crash reports, and this happens before the
        // outcome is known.
        if (BuildConfig.DEV == false)
            Crashlytics.setUserEmail(login)

        // if we have error
        if (result?.error?.err_code != 0) {
            // A null response or a missing error block makes err_code null, which is not 0, so the
            // result is the "network error" message with a null code. A server err_code of 5 gives
            // AuthResult.error(5, err_desc).
            return if (result != null && result.error != null) AuthResult.error(result.error!!.err_code, result.error!!.err_desc) else AuthResult.error(null, "network error")
        }
        // successfull login
        context.let {
            // register for push notifications
            FirebaseRegistrationIntentService.startRegistration(it)
        }
        // setup login
        val session = result?.data!!.session
        // Reached only when err_code is 0. approve below is true when field a is absent or 1, so a
        // = 0 gives false.
        val data = result.data!!
        // setup approve
        val approve = data.a == null || data.a == 1
        // set additional account info
        with (torlerelAccountManager) {
            // vip arrives as a number and counts as VIP only when it is exactly 1.
            setUserInfo(UserInfo(
                    data.l, data.vip == 1, data.fn, data.ln))
            setBalanceInfo(BalanceInfo(
                    data.s, data.cur, data.decimals))
            // Stores the same approve value that the returned AuthResult carries.
            setRestrictionInfo(RestrictionInfo(approve, data.cps, data.cntr))
            setBonusInfo(convert(data.bonuses))
        }
        // return success AuthResult object
        return AuthResult.success(data.l!!, data.vip == 1, password, session!!, data.cur!!, approve)
    }

    /**
     * Returns true only when an account exists and the server answers with err_code 0. A null
     * response or any other code gives false.
     */
    fun setToken(token: String): Boolean {
        val account = account
        if (account != null) {
            val login = account.name
            call.setToken(token, login)?.let {
                if (it.error?.err_code == 0)
                    return true
            }
        }
        return false
    }

    /**
     * Maps match id to main result text. Entries are never removed, and setBaseUrl does not clear
     * them.
     */
    private val resultCache = HashMap<Long, String>()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getMatchResultMain(sportId: Long, matchId: Long): String? {
        // The cache key ignores sportId, so a later call with the same matchId returns the stored
        // text whatever sport is passed.
        if (resultCache.containsKey(matchId)) {
            return resultCache[matchId]
        }
        // Only a successful response with a non-null mainResult is cached, so failures are retried
        // on the next call.
        call.getMatchResult(sportId, matchId)?.let { response ->
            // if response is success
            if (response.error?.err_code == 0) {
                response.mainResult?.let {
                    resultCache[matchId] = it
                    return it
                }
            }
        }
        return null
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getMatchResults(sportId: Long, matchId: Long): ArrayList<MatchResult2Response.MatchResultData>? {
        // Not cached: every call hits the server. The result is null on a missing response or a
        // non-zero err_code.
        call.getMatchResult(sportId, matchId)?.let { response ->
            if (response.error?.err_code == 0) {
                return response.data
            }
        }
        return null
    }

    fun updateVideo() {
        // Fire-and-forget on the shared pool. Failures are swallowed and reported to Crashlytics
        // only in non-DEV builds.
        launch(CommonPool) {
            try {
                videoApi.update()
            } catch (e: Exception) {
                if (BuildConfig.DEV == false) Crashlytics.logException(e)
            }
        }
    }

    /**
     * Answers from whichever backend the last setBaseUrl installed.
     */
    fun isVideoAvaliable(match_id: Long): Boolean {
        return videoApi.isAvailable(match_id)
    }

    /**
     * Suspends, so callers must run inside a coroutine.
     */
    suspend fun getVideoUrl(match_id: Long): IVideoApi.VideoUrl? {
        return videoApi.getUrl(match_id)
    }

    fun addOnVideoUpdateListener(listener: IVideoApi.IVideoUpdateListener) {
        // Locks the same list that callOnVideoUpdateListeners walks, because updates arrive from
        // the background refresh thread.
        synchronized(mVideoUpdateListeners) {
            mVideoUpdateListeners.add(WeakReference(listener))
        }
    }

    /**
     * Walks the list with its iterator, so entries whose listener was collected are removed in
     * place; live listeners are called in registration order.
     */
    private fun callOnVideoUpdateListeners() {
        synchronized(mVideoUpdateListeners) {
            val iter = mVideoUpdateListeners.iterator()
            while (iter.hasNext()) {
                val ref = iter.next()
                if (ref.get() == null) {
                    iter.remove()
                } else {
                    ref.get()?.onVideoUpdate()
                }
            }
        }
    }

    /**
     * A CUPIS build always gets 17. Otherwise the value is picked by country and then langId. For
     * example, a KZ build with langId 0 gives 9, and an RU build with langId 7 gives 3. GE differs
     * from the else branch only in its fallback of 13.
     */
    fun getChatGroup(): Int = if (BuildConfig.CUPIS) {
        17
    } else {

        when (BuildConfig.COUNTRY) {
            "RU" -> when (langId) {
                0 -> 2
                1 -> 5
                else -> 3
            }
            "KZ" -> when (langId) {
                0 -> 9
                1 -> 10
                else -> 11
            }
            "GE" -> when (langId) {
                0 -> 2
                1 -> 5
                else -> 13
            }
            else -> when (langId) {
                0 -> 2
                1 -> 5
                else -> 3
            }
        }
    }
}
