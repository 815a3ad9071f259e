package ru.torlerel.app.viewmodels.livedata

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper

/**
 * Must run on the main thread, since it calls setValue.
 */
inline fun <T> MutableLiveData<T>.setUpdate(block: (T?) -> T?) {
    value = block(value)
}

/**
 * Callable from any thread: the block runs on the main thread on the value current there, so an
 * update posted before an earlier one is applied still builds on it.
 */
inline fun <T> MutableLiveData<T>.postUpdate(crossinline block: (T?) -> T?) {
    Handler(Looper.getMainLooper()).post { value = block(value) }
}
