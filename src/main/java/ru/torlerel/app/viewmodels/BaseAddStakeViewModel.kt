/*
 * Places bets for a stake picked in a dialog and publishes the UI state through LiveData: a wait
 * flag, the stake to show in a dialog, and a login request. doStake maps a dialog result code to
 * one API call. It launches a coroutine on the UI dispatcher and runs the network call on
 * CommonPool, so the UI thread does not wait for the call to finish. The basket, account and
 * report collaborators are injected lateinit fields and must be set before doStake runs.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.util.Log

import java.math.BigDecimal

import javax.inject.Inject

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.account.data.Bonus
import ru.torlerel.app.controllers.basket.BasketManager
import ru.torlerel.app.ui.dialogs.AddStakeDialogFragment
import ru.torlerel.app.utils.Reports
import ru.torlerel.app.utils.toDouble
import ru.torlerel.app.viewmodels.livedata.ApiError

abstract class BaseAddStakeViewModel<T>(app: Application) : BaseApiViewModel<T>(app) {
    @Inject
    protected lateinit var basketManager: BasketManager
    @Inject
    protected lateinit var torlerelAccountManager: TorlerelAccountManager
    @Inject
    protected lateinit var reports: Reports

    val wait = MutableLiveData<Boolean>()
    val waitStake = MutableLiveData<Boolean>()
    var stakeLiveData = MutableLiveData<Stake>()
    var loginLiveData = MutableLiveData<Boolean>()

    /**
     * postValue is used so that subclasses can request login from any thread.
     */
    protected fun login() {
        loginLiveData.postValue(true)
    }

    fun stakeDialog(stake: Stake) {
        stakeLiveData.postValue(stake)
    }


    /**
     * Returns true only when requestCode is one of the five listed codes and both stake and sum
     * are non-null. The bet is then placed later in a coroutine, so true means the request was
     * started, not that the bet was accepted. For example, CODE_PROMO with a null sum returns
     * false and nothing is posted.
     */
    fun doStake(requestCode: Int, stake: Stake?, sum: String?): Boolean {
        if (
                listOf(AddStakeDialogFragment.CODE_FREEBET,
                        AddStakeDialogFragment.CODE_PROMO,
                        AddStakeDialogFragment.CODE_SINGLE_ORDINAR,
                        AddStakeDialogFragment.CODE_WELCOME,
                        AddStakeDialogFragment.CODE_ADD_TO_BASKET)
                        .contains(requestCode)
                &&
                stake != null && sum != null) {
            launch(UI) {
                // This is paired with the false posted after the when, so the wait indicator
                // covers whichever branch runs.
                waitStake.postValue(true)
                @Suppress("UNUSED_EXPRESSION")
                when (requestCode) {
                    AddStakeDialogFragment.CODE_FREEBET -> {
                        // The call runs on CommonPool and suspends this coroutine until it
                        // finishes. The branch then continues on the UI dispatcher.
                        val result = run(CommonPool) { _api.call.makeFastBetFreeBet(stake.sport_id, stake.apid, stake.outcome_rate.toDouble(2), stake.live, sum) }
                        showError(result, true).noError {
                            error.postValue(ApiError(null, null, R.string.stake_accepted))
                        }
                        // The account state is refreshed whether or not the API reported an error,
                        // so the balance reflects any bet that went through.
                        torlerelAccountManager.updateAccountState()
                        if (stake.editmode == true) update()
                    }
                    AddStakeDialogFragment.CODE_PROMO -> {
                        // The promo and welcome branches use the same endpoint and differ only in
                        // the bonus id they pass.
                        val result = run(CommonPool) { _api.call.makeFastBetBonus(stake.sport_id, stake.apid, stake.outcome_rate.toDouble(2), stake.live, sum, Bonus.PROMO_ID) }
                        showError(result, true).noError {
                            error.postValue(ApiError(null, null, R.string.stake_accepted))
                        }
                        torlerelAccountManager.updateAccountState()
                        if (stake.editmode == true) update()
                    }
                    AddStakeDialogFragment.CODE_WELCOME -> {
                        val result = run(CommonPool) { _api.call.makeFastBetBonus(stake.sport_id, stake.apid, stake.outcome_rate.toDouble(2), stake.live, sum, Bonus.WELCOME_ID) }
                        showError(result, true).noError {
                            error.postValue(ApiError(null, null, R.string.stake_accepted))
                        }
                        torlerelAccountManager.updateAccountState()
                        if (stake.editmode == true) update()
                    }
                    AddStakeDialogFragment.CODE_SINGLE_ORDINAR -> {
                        val result = run(CommonPool) { _api.call.makeFastBet(stake.sport_id, stake.apid, stake.outcome_rate.toDouble(2), stake.live, sum) }
                        showError(result, true).noError {
                            error.postValue(ApiError(null, null, R.string.stake_accepted))
                            // Only an accepted ordinary stake is reported. sum must parse as a
                            // BigDecimal, and the currency is null until the balance info has
                            // loaded.
                            reports.onStake(stake.sport_id, stake.live, BigDecimal(sum), torlerelAccountManager.balanceInfo.value?.currency)
                            // In edit mode the stake is also removed from the basket in a separate
                            // background coroutine that is not awaited. marketData must be
                            // non-null here.
                            if (stake.editmode == true) launch(CommonPool) {
                                Log.d("TEST", _api.call.removeFromBasket(stake.marketData!!, stake.outcome_rate.toDouble(2), stake.live).toString())
                            }
                        }
                        torlerelAccountManager.updateAccountState()
                        if (stake.editmode == true) update()
                    }
                    AddStakeDialogFragment.CODE_ADD_TO_BASKET -> {
                        // Unlike the betting branches, this branch does not refresh the account
                        // state or call update.
                        val result = run(CommonPool) {
                            _api.call.addToBasket(stake.sport_id, stake.apid, stake.outcome_rate.toDouble(2), stake.live, sum)
                        }
                        showError(result).noError {
                            // The new basket size comes from the response and is null if any part
                            // of the path is missing.
                            basketManager.onBasketUpdate(result?.basket?.stakes_list?.size)
                        }
                    }
                }
                waitStake.postValue(false)
            }
            return true
        }
        return false
    }
}
