package ru.torlerel.app.viewmodels.livedata

import android.arch.lifecycle.MutableLiveData

/**
 * Must run on the main thread, since it calls setValue.
 */
inline fun <T> MutableLiveData<T>.setUpdate(block: (T?) -> T?) {
    value = block(value)
}

inline fun <T> MutableLiveData<T>.postUpdate(block: (T?) -> T?) {
    postValue(block(value))
}
