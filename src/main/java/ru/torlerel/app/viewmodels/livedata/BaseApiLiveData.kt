/*
 * Refreshes a LiveData value by running the subclass's makeRequest on a background pool and
 * publishing the result from the UI dispatcher. Each update is bracketed by the listener's
 * onStartUpdate and onUpdateDone, and an IOException or JSONException sets the value to null.
 */
package ru.torlerel.app.viewmodels.livedata

import android.arch.lifecycle.MutableLiveData
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI
import java.io.IOException
import org.json.JSONException
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.logException

abstract class BaseApiLiveData<T>(
    val provider: ApiProvider,
    var updateListener: OnUpdateListener
) : MutableLiveData<T>() {

    /**
     * Snapshot of provider.api that subclasses keep using until updateApi reads the provider
     * again.
     */
    protected var _api: TorlerelApi = provider.api

    fun updateApi() {
        this._api = provider.api
    }

    fun update() {
        launch(UI) {
            updateListener.onStartUpdate()
            // The request runs off the main thread; I/O and parse errors are logged and yield null
            val result = run(CommonPool) {
                return@run try {
                    makeRequest()
                } catch (e: IOException) {
                    logException(e)
                    null
                } catch (e: JSONException) {
                    logException(e)
                    null
                }
            }
            // This runs on the UI dispatcher, so plain value assignment is used rather than
            // postValue.
            value = result
            updateListener.onUpdateDone()
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    protected abstract fun makeRequest(): T?

    interface ApiProvider {
        val api: TorlerelApi
    }
}
