/*
 * Polls one match's stakes and splits each response into three LiveData: the market groups, the
 * header MatchData and the Freebet offer. All three are MediatorLiveData fed by the same polling
 * source, data, so each view observes only its own part. The factory passes the live flag, sport
 * id and match id that the request needs. The getters expose the three as read-only LiveData.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import java.math.BigDecimal

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.helpers.DateHelper
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

/**
 * One match page: its market groups, its header and its freebet offer, all from one periodic
 * stakes request. A failed request (no response) keeps what is shown; an answer without data (the
 * match is over) clears it.
 */
class StakesViewModel(app: Application, val live: Boolean, val sportId: Long, val matchId: Long) :
        BaseAddStakeViewModel<Stakes2Response>(app) {

    data class MatchData(val sportName: String?, val header: String?, val sportId: Long, val score: String?,
                         val champName: String?, val startDate: String?, val serve: String?, val mState: Int?)

    data class Freebet(val avaliable: Boolean, val sum: BigDecimal, val minRate: BigDecimal)

    inner class StakesLiveData : PeriodicApiLiveData<Stakes2Response>(this@StakesViewModel, this@StakesViewModel) {
        init {
            // Live odds move often; the prematch line is polled as the championships are.
            updatePeriod = if (live) 5000 else 30000
        }

        /**
         * The request needs all three constructor values: live, matchId and sportId.
         */
        override fun makeRequest(): Stakes2Response? = _api.call.getStakes2(live, matchId, sportId)
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they appear. data is assigned
     * here, above the init block, so it is already set when the addSource calls use it.
     */
    override var data: BaseApiLiveData<Stakes2Response> = StakesLiveData()

    private val realData = MediatorLiveData<List<Stakes2Response.StakeList>>()
    private val matchLiveData = MediatorLiveData<MatchData>()
    private val freebetLiveData = MediatorLiveData<Freebet>()

    init {
        TorlerelApplication.getComponent().inject(this)
        realData.addSource(data) { if (it != null) realData.value = it.data?.it }
        matchLiveData.addSource(data) {
            // When the response has no sid, the sport id given to the constructor is used. The
            // start timestamp t is formatted by DateHelper before it reaches the view.
            if (it != null) matchLiveData.value = it.data?.let { m ->
                MatchData(m.sn, m.n, m.sid ?: sportId, m.sc, m.cn, DateHelper.timestampToString(m.t), m.ball, m.ms)
            }
        }
        freebetLiveData.addSource(data) {
            // Unlike the other two, a response without data leaves the freebet offer unchanged. A
            // missing flag counts as not available and missing sums become zero. For example,
            // freebet, freebet_sum and bonus5_min_koef all null give Freebet(false, 0, 0).
            it?.data?.let { m ->
                freebetLiveData.value = Freebet(m.freebet == true, m.freebet_sum ?: BigDecimal.ZERO, m.bonus5_min_koef ?: BigDecimal.ZERO)
            }
        }
    }

    /**
     * Exposed as LiveData so only this model can set the value.
     */
    fun getRealData(): LiveData<List<Stakes2Response.StakeList>> = realData

    fun getMatchLiveData(): LiveData<MatchData> = matchLiveData

    fun getFreebetLiveData(): LiveData<Freebet> = freebetLiveData

    class StakesViewModelFactory(private val app: Application, private val live: Boolean,
                                 private val sportId: Long, private val matchId: Long) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(StakesViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return StakesViewModel(app, live, sportId, matchId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
