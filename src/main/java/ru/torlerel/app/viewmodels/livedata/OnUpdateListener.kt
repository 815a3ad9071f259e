package ru.torlerel.app.viewmodels.livedata

/**
 * Told when a BaseApiLiveData request starts and when it has finished, with or without a result.
 */
interface OnUpdateListener {
    fun onStartUpdate()
    fun onUpdateDone()
}
