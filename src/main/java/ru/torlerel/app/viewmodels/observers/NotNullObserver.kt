package ru.torlerel.app.viewmodels.observers

import android.arch.lifecycle.Observer

/**
 * An Observer that passes on only non-null values.
 */
class NotNullObserver<T>(private val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T?) {
        if (t != null) block(t)
    }
}
