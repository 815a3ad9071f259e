package ru.torlerel.app.helpers.askHelper

import android.content.Context

import java.util.concurrent.CountDownLatch

open class SimpleAskHelper(val appContext: Context) {

    /**
     * Count of one, so the first stopAsk or setResult releases it and later countDown calls change
     * nothing.
     */
    private var mLatch = CountDownLatch(1)

    private var mIsAsking = false

    fun ask(): Boolean {
        return false
    }

    fun startAsk() {
        synchronized(mIsAsking) {
            mIsAsking = true
        }
    }

    fun stopAsk() {
        synchronized(mIsAsking) {
            mIsAsking = false
        }

        mLatch.countDown()
    }

    fun isAsking(): Boolean {
        synchronized(mIsAsking) {
            return mIsAsking
        }
    }

    fun setResult(result: Boolean) {
        mLatch.countDown()
    }
}
