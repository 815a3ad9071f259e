/*
 * Keeps Firebase Remote Config values fresh while a lifecycle owner is started, and exposes them
 * through typed getters. Once registered as a lifecycle observer, ON_START schedules a Timer that
 * calls update every UPDATE_INTERVAL, and ON_STOP cancels it. Each fetch reports back to
 * onComplete, which activates the fetched values, notifies the listener and records the time. The
 * next ON_START uses that time to shorten its first delay.
 */
package ru.torlerel.app.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.R

class RemoteConfig(
    val listener: ConfigFetchListener
) : OnCompleteListener<Void>, LifecycleObserver {
    private var firebaseRemoteConfig: FirebaseRemoteConfig
    private var timer: Timer? = null
    private var lastUpdate: Long = 0

    /**
     * Until a fetch has been activated, every getter answers from the defaults in the XML
     * resource.
     */
    init {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
    }


    /**
     * Each call builds a new task, because a TimerTask that was cancelled along with its Timer
     * cannot be scheduled again.
     */
    private fun getTask() = object : TimerTask() {
        override fun run() {
            Log.d("TEST", "UPDATE")
            update()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun start() {
        // Stopping first keeps a repeated ON_START from leaving an older timer running beside the
        // new one.
        stop()
        timer = Timer()
        val current = Date().time
        // first run only waits for what is left of the interval since the last successful fetch
        var first = UPDATE_INTERVAL - (current - lastUpdate)
        // With UPDATE_INTERVAL at 300000 ms and the last fetch 120000 ms ago, first is 180000.
        // While lastUpdate is still 0, the value is far below zero, and this clamp turns it into
        // an immediate fetch.
        if (first < 0) first = 0
        timer?.schedule(getTask(), first, UPDATE_INTERVAL)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    private fun update() {
        // The argument is the cache expiration in seconds, so values fetched within the last 300 s
        // may be served from the cache.
        firebaseRemoteConfig.fetch(300).addOnCompleteListener(this)
    }

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("TEST", "FETCH")
            firebaseRemoteConfig.activateFetched()
            listener.onConfigFetch(this)
            // lastUpdate changes only on success, so a failed fetch does not push back the first
            // delay of the next start.
            lastUpdate = Date().time
        }
    }

    fun getApiUrl(): String = firebaseRemoteConfig.getString(KEY_API_URL)
    fun getLastVersion(): Long = firebaseRemoteConfig.getLong(KEY_UPDATE_VERSION_CODE)
    fun getUpdateUrl(): String = firebaseRemoteConfig.getString(KEY_UPDATE_URL)
    fun getUpdateForce(): Boolean = firebaseRemoteConfig.getBoolean(KEY_UPDATE_FORCE)

    fun getVideoUrl(): String = firebaseRemoteConfig.getString(KEY_VIDEO_URL)

    companion object {
        // Each key is picked once by the BuildConfig.CUPIS flag, so a single build reads only one
        // set of keys.
        val KEY_API_URL = if (BuildConfig.CUPIS) "cupis_api_url" else "offshore_api_url"
        val KEY_VIDEO_URL = if (BuildConfig.CUPIS) "cupis_video_url" else "offshore_video_url"
        val KEY_UPDATE_URL = if (BuildConfig.CUPIS) "cupis_update_url" else "offshore_update_url"
        val KEY_UPDATE_VERSION_CODE = if (BuildConfig.CUPIS) "cupis_version_code" else "offshore_version_code"
        val KEY_UPDATE_FORCE = if (BuildConfig.CUPIS) "cupis_update_force" else "offshore_update_force"

        private var UPDATE_INTERVAL = 300000L
    }

    interface ConfigFetchListener {
        fun onConfigFetch(config: RemoteConfig)
    }

}
