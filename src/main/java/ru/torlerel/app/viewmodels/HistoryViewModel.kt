/*
 * Backs a paged bet-history screen: HistoryLiveData fetches one page per request from the current
 * filter flags and page offset, and the _data mediator merges the answered pages into one growing
 * list. Filter changes are copied into HistoryLiveData and apply from the next request. update()
 * restarts from page zero with an empty list, while loadMore() asks for the next page until
 * loadEnd is set. Cash-out and act16 actions raise wait around a background call, post a message
 * through error, then reload from the first page.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.ui.adapters.HistoryAdapter
import ru.torlerel.app.viewmodels.livedata.ApiError
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData

class HistoryViewModel(app: Application) : BaseApiViewModel<History2Response>(app), HistoryAdapter.IAct16Action {
    /**
     * Set once a successful page returns zero items; loadMore() then does nothing until update()
     * clears it.
     */
    internal var loadEnd : Boolean = false
    /**
     * True only while a cash-out or act16 call is running.
     */
    var wait: MutableLiveData<Boolean> = MutableLiveData()
    var filter : MutableLiveData<FilterType>
    final override var data: BaseApiLiveData<History2Response>
    var _data: MediatorLiveData<ArrayList<History2Response.HistoryBetItem>>

    init {
        filter = MutableLiveData()
        filter.value = FilterType()
        data = HistoryLiveData()
        _data = MediatorLiveData()
        // A MediatorLiveData only forwards while _data has an active observer, so filter edits
        // made without one are not copied here.
        _data.addSource(filter, Observer {
            if (it != null)
                (data as HistoryLiveData).filter = it
        })
        _data.addSource(data, Observer {
            // Pages are appended to the current list. offset then advances by one per answered
            // page, so it counts pages, not items; a failed page is asked for again.
            var _value = _data.value
            if (_value == null)
                _value = arrayListOf()
            // Both conditions must hold: an error answer with no items does not end paging.
            if (it?.error?.err_code == 0 && it?.data?.count == 0)
                loadEnd = true
            else {
                it?.data?.bet_list?.forEach {
                    // Items the list already contains are skipped, so overlapping pages add no
                    // duplicates; each new item starts collapsed.
                    if (!(_value?.contains(it) ?: false)) {
                        it.expanded = false
                        _value?.add(it)
                    }
                }
                // The same list is set again, so observers are notified even after an error page.
                _data.value = _value
                if (it?.error?.err_code == 0) (data as HistoryLiveData).offset++
            }
        })
    }

    fun loadMore() {
        if (!loadEnd)
            super.update()
    }

    override fun update() {
        (data as HistoryLiveData).offset = 0
        loadEnd = false
        _data.value = null
        super.update()
    }

    fun cashOut(id: Int, amount: String) {
        launch(UI) {
            wait.value = true
            // The network call runs on CommonPool and the coroutine resumes on UI, where LiveData
            // values can be set directly.
            val resp = run(CommonPool) {
                api.call.cashout(id, amount)
            }
            wait.value = false
            // A null response also takes the else branch, giving an ApiError with null code and
            // description.
            if (resp?.error?.err_code == 0)
                error.value = ApiError(null, null, R.string.cashout_accepted)
            else
                error.value = ApiError(resp?.error?.err_code, resp?.error?.err_desc)
            // Reloads from page zero so the changed bet state replaces the cached list.
            update()
        }
    }

    override fun onAct16Join(cid: Long) {
        launch(UI) {
            wait.value = true
            val resp = run(CommonPool) {
                api.call.act16Join(cid)
            }
            wait.value = false
            if (resp?.error?.err_code == 0)
                error.value = ApiError(null, null, R.string.stake_accepted)
            else
                error.value = ApiError(resp?.error?.err_code, resp?.error?.err_desc)
            update()
        }
    }

    override fun onAct16Add(cid: Long) {
        launch(UI) {
            wait.value = true
            val resp = run(CommonPool) {
                api.call.act16Add(cid)
            }
            wait.value = false
            // Unlike the other two actions, the failure message comes from showError; the success
            // message is set only inside noError.
            showError(resp).noError {
                error.value = ApiError(null, null, R.string.stake_accepted)
            }
            update()
        }
    }

    fun setFilterCalculated(value: Boolean) {
        // The same FilterType is mutated and set again so observers, including the one copying it
        // into HistoryLiveData, are notified; !! relies on init having set a value.
        filter.value!!.apply {
            calculated = value
        }.let { filter.value = it }
    }

    fun setFilterNotCalculated(value: Boolean) {
        filter.value!!.apply {
            not_calculated = value
        }.let { filter.value = it }
    }

    fun setFilterWon(value: Boolean) {
        filter.value!!.apply {
            won = value
        }.let { filter.value = it }
    }

    fun setFilterLost(value: Boolean) {
        filter.value!!.apply {
            lost = value
        }.let { filter.value = it }
    }

    inner class HistoryLiveData() : BaseApiLiveData<History2Response>(this@HistoryViewModel, this@HistoryViewModel) {
        var offset : Int = 0
        /**
         * createFilter turns this into a four-character flag string, e.g. calculated and won on
         * with the others off gives "1010".
         */
        var filter = FilterType()

         /**
          * Calls update() each time this LiveData becomes active, so returning to the screen
          * starts a new request.
          */
         override fun onActive() {
            super.onActive()
            update()
        }

        override fun makeRequest(): History2Response? {
            return _api.call.getHistory(createFilter(), offset)
        }

        // One "1"/"0" flag per filter option, concatenated in a fixed order
        fun createFilter() = listOf(filter.calculated, filter.not_calculated, filter.won, filter.lost)
                .map{ if (it) "1" else "0" }
                .reduce {acc, v -> acc + v }
    }

    /**
     * All four options start true, so the default flag string is "1111".
     */
    class FilterType {
        var calculated : Boolean = true
        var not_calculated : Boolean = true
        var won : Boolean = true
        var lost : Boolean = true
    }


    class HistoryViewModelFactory(private val app : Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Any other requested class throws IllegalArgumentException.
            if (modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return HistoryViewModel(app) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
