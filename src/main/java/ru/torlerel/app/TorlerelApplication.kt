/*
 * Builds the Dagger component at start, injects the account and basket managers into the instance,
 * and creates the auth helper and the remote config, which then observes the process lifecycle.
 * The admin config, API client and favourites are built lazily behind the instance lock. The API
 * client takes its base URL from the admin config, and the favourites wrap the API client. The
 * instance listens to the admin config for URL and promo changes and to the remote config for
 * fetches, and pushes new URLs into the API client once it exists.
 */
package ru.torlerel.app

import android.app.Application
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.Context

import javax.inject.Inject

import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.basket.BasketManager
import ru.torlerel.app.dagger.AppComponent
import ru.torlerel.app.dagger.AppModule
import ru.torlerel.app.dagger.DaggerAppComponent
import ru.torlerel.app.database.HelperFactory
import ru.torlerel.app.helpers.FavoriteHelper
import ru.torlerel.app.helpers.askHelper.AuthHelper
import ru.torlerel.app.update.TorlerelAdminConfig
import ru.torlerel.app.update.UpdateUtils
import ru.torlerel.app.utils.RemoteConfig

/**
 * The API base URL is the admin config's: default SharedPreferences, key
 * [TorlerelAdminConfig.KEY_API_URL] (no trailing slash), refreshed by the admin config's timer.
 * The video URL is the remote config's, or the API base URL where the remote config has none.
 * The API, the admin config with its timer, and the favourites start on first use.
 */
class TorlerelApplication : Application(), RemoteConfig.ConfigFetchListener,
        TorlerelAdminConfig.onApiUrlChangeListener, TorlerelAdminConfig.onAct16ChangeListener {

    @Inject
    lateinit var torlerelAccountManager: TorlerelAccountManager
    @Inject
    lateinit var mBasketManager: BasketManager

    lateinit var appComponent: AppComponent
        private set
    lateinit var authHelper: AuthHelper
        private set
    lateinit var remoteConfig: RemoteConfig
        private set

    private var mAdminConfig: TorlerelAdminConfig? = null
    private var mAct16: TorlerelAdminConfig.Act16? = null
    private var mApi: TorlerelApi? = null
    private var mVideoUrl: String? = null
    private var mFavoriteHelper: FavoriteHelper? = null

    override fun onCreate() {
        super.onCreate()
        // Stored first so the static component accessors reach this instance; they throw until
        // appComponent is assigned on the next line.
        sInstance = this
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        // Injection must come before any read of adminConfig, because its constructor takes the
        // injected account manager.
        appComponent.inject(this)
        HelperFactory.setHelper(this)
        authHelper = AuthHelper(this)
        remoteConfig = RemoteConfig(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(remoteConfig)
        UpdateUtils.appStart(this)
    }

    val adminConfig: TorlerelAdminConfig
        /**
         * This instance is passed as both change listeners; mAct16 is seeded only when
         * onAct16Change has not already set it.
         */
        @Synchronized get() = mAdminConfig ?: TorlerelAdminConfig(this, torlerelAccountManager, this, this).also {
            mAdminConfig = it
            if (mAct16 == null) mAct16 = it.getAct16()
        }

    val api: TorlerelApi
        /**
         * Reading adminConfig here may create it. mVideoUrl records the video URL the client was
         * built with, so onConfigFetch can tell when it changes.
         */
        @Synchronized get() = mApi ?: TorlerelApi(this, adminConfig.getApiUrl(), videoUrl()).also {
            mVideoUrl = videoUrl()
            mApi = it
        }

    val favoriteHelper: FavoriteHelper
        @Synchronized get() = mFavoriteHelper ?: FavoriteHelper(api).also { mFavoriteHelper = it }

    /**
     * Reading adminConfig first makes sure mAct16 has been seeded; if it is still null, the config
     * is asked directly.
     */
    val act16: TorlerelAdminConfig.Act16
        get() = adminConfig.let { mAct16 ?: it.getAct16() }

    /**
     * For example, a remote value of "" falls back to the admin API URL, so the client gets the
     * same URL for both.
     */
    private fun videoUrl() = remoteConfig.getVideoUrl().takeIf { it.isNotEmpty() } ?: adminConfig.getApiUrl()

    @Synchronized
    private fun setUrls(apiUrl: String) {
        // Before the client exists there is nothing to update; the api getter reads the current
        // URLs when it builds the client.
        val api = mApi ?: return
        mVideoUrl = videoUrl()
        api.setBaseUrl(apiUrl, mVideoUrl!!)
    }

    override fun onApiUrlChange(newvalue: String) = setUrls(newvalue)

    override fun onConfigFetch(config: RemoteConfig) {
        // Reapplies only when the video URL differs from the one last applied, and keeps the
        // client's current base URL.
        mApi?.let { if (videoUrl() != mVideoUrl) setUrls(it.baseUrl) }
    }

    override fun onAct16Change(newvalue: TorlerelAdminConfig.Act16) {
        mAct16 = newvalue
    }

    companion object {
        private lateinit var sInstance: TorlerelApplication

        @JvmStatic
        fun getComponent(): AppComponent = sInstance.appComponent

        /** [getComponent] in the property form some callers use. */
        @get:JvmName("component")
        val component: AppComponent
            get() = sInstance.appComponent

        /**
         * Throws ClassCastException if the context's application is not this class.
         */
        private fun app(context: Context) = context.applicationContext as TorlerelApplication

        @JvmStatic
        fun getApi(context: Context): TorlerelApi = app(context).api

        @JvmStatic
        fun getAuthHelper(context: Context): AuthHelper = app(context).authHelper

        @JvmStatic
        fun getRemoteConfig(context: Context): RemoteConfig = app(context).remoteConfig

        @JvmStatic
        fun getBasketManager(context: Context): BasketManager = app(context).mBasketManager

        @JvmStatic
        fun getFavoriteHelper(context: Context): FavoriteHelper = app(context).favoriteHelper

        @JvmStatic
        fun getAct16Config(context: Context): TorlerelAdminConfig.Act16 = app(context).act16
    }
}
