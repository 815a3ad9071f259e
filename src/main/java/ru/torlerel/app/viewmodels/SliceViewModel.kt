/*
 * Drives a list of matches for an optional sport. It fetches the slice through a live data that
 * refreshes periodically, and turns adapter callbacks into navigation events, stake dialogs or
 * favourite toggles. Match clicks are posted to startStakes for an observer to handle. A stake
 * click opens a dialog when the user is logged in, and otherwise starts login. Each refresh first
 * calls updateVideo on the API and then the base update.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import java.math.BigDecimal

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.api.response.api2.common.Stake2
import ru.torlerel.app.controllers.account.data.getForSlice
import ru.torlerel.app.ui.adapters.SliceAdapter
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

class SliceViewModel(app: Application, val sportId: Long? = null) : BaseAddStakeViewModel<Slice2Response>(app), SliceAdapter.SliceAdapterListener {

    data class ClickMatch(val sportId: Long, val matchId: Long, val startVideo: Boolean)

    inner class SliceLiveData : PeriodicApiLiveData<Slice2Response>(this@SliceViewModel, this@SliceViewModel) {
        override fun makeRequest(): Slice2Response? =
                _api.call.getSlice2(sportId)
    }

    override var data: BaseApiLiveData<Slice2Response> = SliceLiveData()
    /**
     * Uses postValue, so values can be posted from any thread. If several clicks arrive before
     * delivery, an observer sees only the latest one.
     */
    val startStakes = MutableLiveData<ClickMatch>()

    init {
        // Injection runs during construction, so injected members are ready before any listener
        // callback can use them.
        TorlerelApplication.component.inject(this)
    }

    override fun onMatchClick(sid: Long, id: Long, startVideo: Boolean) {
        startStakes.postValue(ClickMatch(sid, id, startVideo))
    }

    override fun onStakeClick(sportId: Long, n: String, sn: String, cn: String, stake: Stake2) {
        if (_api.isLoggedIn) {
            // Offers only the slice bonuses whose min_rate is not above the stake value v. For
            // example, with v 2.5 a bonus with min_rate 2.0 is kept and one with 3.0 is dropped.
            // When no bonus info is loaded, the list passed is null.
            stakeDialog(Stake(sportId, true, n, BigDecimal.ZERO, stake.n, BigDecimal(stake.v), stake.apid, stake.market_data, torlerelAccountManager.bonusesInfo.value?.bonuses?.getForSlice()?.filter { stake.v >= it.min_rate!!.toDouble() }, false))
        } else {
            login()
        }
    }

    override fun update() {
        _api.updateVideo()
        super.update()
    }

    override fun onStarClick(id: Long, sid: Long?) {
        // The stored favourites change in the background; the refreshed slice draws the star anew.
        launch(CommonPool) {
            // If there is no sport id, the coroutine returns here, without toggling the favourite
            // or refreshing.
            TorlerelApplication.getFavoriteHelper(getApplication()).toggleFavorite(id, sid ?: return@launch)
            update()
        }
    }

    class SliceViewModelFactory(private val app: Application, private val sportId: Long? = null) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(SliceViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                SliceViewModel(app, sportId) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
