/*
 * Calls update from a timer thread right away and then every updatePeriod milliseconds while
 * observers are active. Each onActive starts a fresh Timer that reads updatePeriod at that moment,
 * and onInactive cancels it, so overrides must call super.
 */
package ru.torlerel.app.viewmodels.livedata

import android.support.annotation.CallSuper
import java.util.Timer
import java.util.TimerTask

abstract class PeriodicApiLiveData<T>(provider: BaseApiLiveData.ApiProvider, listener: OnUpdateListener) :
    BaseApiLiveData<T>(provider, listener) {

    private var timer: Timer? = null
    protected var updatePeriod: Long = 5000

    @CallSuper
    override fun onActive() {
        timer = Timer("update_timer")
        timer?.schedule(UpdateTask(), 0, updatePeriod)
    }

    @CallSuper
    override fun onInactive() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    inner class UpdateTask : TimerTask() {
        override fun run() {
            update()
        }
    }
}
