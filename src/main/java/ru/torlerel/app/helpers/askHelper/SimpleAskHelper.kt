package ru.torlerel.app.helpers.askHelper

import android.content.Context
import android.content.Intent
import android.os.Looper

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class SimpleAskHelper(val appContext: Context) {

    /**
     * Count of one, so the first stopAsk or setResult releases it and later countDown calls change
     * nothing. The next question gets a new one.
     */
    private var mLatch = CountDownLatch(1)

    private var mIsAsking = false

    @Volatile private var mResult = false

    /**
     * Broadcasts [action] unless a screen is already asking, so that the screen in front asks the
     * user; then, off the main thread, waits until the asking screen answers or goes away. Gives
     * false when no screen takes the question up within [START_TIMEOUT] seconds.
     */
    fun ask(action: String): Boolean {
        val latch = synchronized(this) {
            if (mLatch.count == 0L) {
                mLatch = CountDownLatch(1)
                mResult = false
            }
            mLatch
        }
        if (!isAsking()) appContext.sendBroadcast(Intent(action).setPackage(appContext.packageName))
        if (Looper.myLooper() == Looper.getMainLooper()) return false
        while (!latch.await(START_TIMEOUT, TimeUnit.SECONDS)) {
            if (!isAsking()) return false
        }
        return mResult
    }

    fun startAsk() {
        synchronized(this) {
            mIsAsking = true
        }
    }

    fun stopAsk() {
        synchronized(this) {
            mIsAsking = false
        }

        mLatch.countDown()
    }

    fun isAsking(): Boolean {
        synchronized(this) {
            return mIsAsking
        }
    }

    fun setResult(result: Boolean) {
        mResult = result
        mLatch.countDown()
    }

    companion object {
        const val START_TIMEOUT = 10L
    }
}
