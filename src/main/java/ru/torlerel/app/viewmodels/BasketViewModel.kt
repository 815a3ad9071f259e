/*
 * Drives the betting-basket screen. A periodically refreshed basket request (BasketLiveData) feeds
 * realData, whose observer refreshes the shared State and decides whether a bet may be placed for
 * the chosen bet type. clearBasket, delete, express and system each run their API call on
 * CommonPool inside a UI coroutine, pass the response to showError, report the new stake count to
 * basketManager and then call update(). makeBet reads State to post dialog parameters, and after a
 * refused express or system bet confirmChanged fetches the basket again.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.data.BetType
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Basket2Response
import ru.torlerel.app.api.response.api2.Basket2Response.BasketItem
import ru.torlerel.app.api.response.api2.Basket2Response.BasketSystemItem
import ru.torlerel.app.viewmodels.livedata.ApiError
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData
import ru.torlerel.app.viewmodels.livedata.setUpdate

class BasketViewModel(app: Application) : BaseAddStakeViewModel<Basket2Response>(app) {
    /**
     * Replaces the base class's data with the periodic basket request, which realData observes as
     * its only source.
     */
    override var data : BaseApiLiveData<Basket2Response> = BasketLiveData()

    /**
     * Read by the realData observer for the stake-count checks; set through setBetType and reset
     * to Express when a response carries no basket.
     */
    val type : LiveData<BetType> = MutableLiveData()
    val login : LiveData<Boolean> = MutableLiveData()
    val openExpressDialog : LiveData<ExpressParameters> = MutableLiveData()
    val openConfirmDialog : LiveData<ConfirmParameters> = MutableLiveData()

    /**
     * Mirrors basket.stakes_list, keyed by string. A MediatorLiveData only listens to its sources
     * while it has an active observer, so State and makeBetEnabled are recomputed only while
     * something observes realData.
     */
    var realData : MediatorLiveData<HashMap<String,BasketItem>>


    /**
     * sum and systemSizeString hold the last submitted bet, written by express or system and read
     * back by confirmChanged; the other fields come from each basket response.
     */
    data class State (
        var light : Boolean = false,
        var haveExpress : Boolean = false,
        var haveSystem : Boolean = false,
        var sum : Int = 0,
        var maxBet : Int? = null,
        var expressCoef : Double? = null,
        var systemSize: ArrayList<BasketSystemItem>? = null,
        var systemSizeString : String? = null
    )

    /**
     * Supplies the blocking basket request that PeriodicApiLiveData issues; a null response is
     * passed on as is.
     */
    inner class BasketLiveData : PeriodicApiLiveData<Basket2Response>(this@BasketViewModel, this@BasketViewModel) {
        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun makeRequest() : Basket2Response? {
            return _api.call.getBasket()
        }
    }

    val makeBetEnabled : LiveData<Boolean> = MutableLiveData()
    val makeBetReason : LiveData<Int> = MutableLiveData()

    /**
     * Starts with a default State so that the value?.apply updates have something to change and
     * the state.value!! reads in makeBet do not fail.
     */
    private val state : LiveData<State> = MutableLiveData<State>().apply { value = State() }

    class BasketViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts supertypes: a request for ViewModel::class also yields
            // a BasketViewModel, while any unrelated class throws.
            if (modelClass.isAssignableFrom(BasketViewModel::class.java)) {
                return BasketViewModel(app) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    init {
        realData = MediatorLiveData<HashMap<String,BasketItem>>()

        realData.addSource(data) {
            if(it?.basket != null) {
                (state as MutableLiveData).setUpdate { value ->
                    value?.apply {
                        // A missing light flag counts as 1, so null gives true and 0 gives false.
                        light = (it.basket.light ?: 1) == 1
                        // For example, express_rate 1.5 with a stakes list gives true, while a
                        // rate of 0 or no stakes list gives false.
                        haveExpress = it.basket.express_rate != null && it.basket.express_rate!! > 0 && it.basket.stakes_list != null
                        haveSystem = it.basket.system_size != null
                        maxBet = it.basket.max_bet_for_express
                        expressCoef = it.basket.express_rate
                        systemSize = it.basket.system_size
                    }
                }
                realData.value = it.basket.stakes_list
                // When the stakes list is null, makeBetEnabled and makeBetReason keep their
                // previous values.
                if(it.basket?.stakes_list?.size != null) {
                    // Traced: 2 stakes with System gives error_basket_less_three; 1 stake with
                    // Express gives error_basket_less_two; 2 stakes with Express go on to the
                    // dependency check. A later setBetType call does not rerun these checks; they
                    // run again only on the next basket emission.
                    if(it.basket?.stakes_list?.size!! < 3 && type.value == BetType.System) {
                        (makeBetEnabled as MutableLiveData).value = false
                        (makeBetReason as MutableLiveData).value = R.string.error_basket_less_three
                    } else if(it.basket?.stakes_list?.size!! < 2 && type.value == BetType.Express) {
                        (makeBetEnabled as MutableLiveData).value = false
                        (makeBetReason as MutableLiveData).value = R.string.error_basket_less_two
                    } else {
                        // Any stake with a non-empty dep list disables betting.
                        val dp = it.basket?.stakes_list?.filterValues { it.dep.isNotEmpty() }
                        val hasDP = dp != null && dp.isNotEmpty()
                        if (hasDP) {
                            (makeBetEnabled as MutableLiveData).value = false
                            (makeBetReason as MutableLiveData).value = R.string.error_basket_dependent
                        } else {
                            (makeBetEnabled as MutableLiveData).value = true
                            (makeBetReason as MutableLiveData).value = null
                        }
                    }
                }
            } else {
                (makeBetEnabled as MutableLiveData).value = false
                (makeBetReason as MutableLiveData).value = R.string.error_basket_dependent
                (state as MutableLiveData).setUpdate { value ->
                    value?.apply {
                        // With no basket in the response, betting is disabled with the dependency
                        // message, the stored sum is cleared and the type falls back to Express.
                        sum = 0
                    }
                }
                (type as MutableLiveData).value = BetType.Express
            }
        }

        TorlerelApplication.component.inject(this)
    }
    /**
     * Only sets type; nothing here revalidates the basket.
     */
    fun setBetType(value: BetType) {
        (type as MutableLiveData).value = value
    }

    fun makeBet() {
        // A user who is not logged in gets a login request instead of a dialog. postValue delivers
        // the dialog parameters asynchronously.
        if(_api.isLoggedIn) {
            when(type.value) {
                BetType.Single -> {
                    TODO("Ordinar in basket deprecated")
                }
                // A basket without a max bet or an express rate opens the dialog with no max bet
                // shown and a rate of 0.
                BetType.Express -> {
                    (openExpressDialog as MutableLiveData).postValue(ExpressParameters(2, state.value!!.maxBet, state.value!!.light, state.value!!.expressCoef ?: 0.0, null))
                }
                // A system bet has no single rate, so it passes 0.0 together with the available
                // system sizes. The type codes 2 and 3 match those passed to confirmChanged.
                BetType.System -> {
                    (openExpressDialog as MutableLiveData).postValue(ExpressParameters(3, state.value!!.maxBet, state.value!!.light, 0.0, state.value!!.systemSize))
                }
                else -> {
                }
            }
        } else {
            (login as MutableLiveData).postValue(true)
        }
    }

    /**
     * No wait indicator is shown here. update() runs whether or not the call failed.
     */
    fun clearBasket() {
        launch(UI) {
            val data = run(CommonPool) {
                api.call.clearBasket()
            }
            showError(data).noError {
                basketManager.onBasketUpdate(data?.basket?.stakes_list?.size ?: 0)
            }
            update()
        }
    }

    /**
     * The wait flag is set and cleared on the UI thread around the background call. The account
     * state is refreshed before errors are shown.
     */
    fun delete(itemId: String, itemValue: Double, itemLive: Boolean) {
        launch(UI) {
            wait.value = true
            val data = run(CommonPool) {
                _api.call.removeFromBasket(itemId, itemValue, itemLive)
            }
            wait.value = false
            torlerelAccountManager.updateAccountState()
            showError(data).noError {
                basketManager.onBasketUpdate(data?.basket?.stakes_list?.size ?: 0)
            }
            update()
        }
    }

    /**
     * The sum goes into State before the request, so confirmChanged can offer the same amount
     * again.
     */
    fun express(sum: Int) {
        launch(UI) {
            wait.value = true
            (state as MutableLiveData).setUpdate { value ->
                value?.apply {
                    this.sum = sum
                }
            }
            val data = run(CommonPool) {
                _api.call.makeBetExpress(sum.toString())
            }
            // On success the basket count drops to 0, and the accepted message travels through the
            // error LiveData as an ApiError carrying only a string resource.
            showError(data, true).noError {
                basketManager.onBasketUpdate(0)
                error.value = ApiError(null, null, R.string.stake_accepted)
                reports.onExpress(sum, torlerelAccountManager.balanceInfo.value?.currency ?: "")
            }
            // A non-null response whose error object is missing also passes this check, because a
            // null err_code differs from 0. confirmChanged then opens a dialog only if odds
            // actually moved.
            if (data != null && data.error?.err_code != 0) confirmChanged(2)
            wait.value = false
            torlerelAccountManager.updateAccountState()
            update()
        }
    }

    /**
     * Works like express, but also stores the chosen size string for a possible second attempt.
     */
    fun system(sum: Int, size: String?) {
        launch(UI) {
            wait.value = true
            (state as MutableLiveData).setUpdate { value ->
                value?.apply {
                    this.sum = sum
                    systemSizeString = size
                }
            }
            val data = run(CommonPool) {
                _api.call.makeBetSystem(sum.toString(), size!!)
            }
            showError(data, true).noError {
                basketManager.onBasketUpdate(0)
                error.value = ApiError(null, null, R.string.stake_accepted)
                reports.onSystem(sum, torlerelAccountManager.balanceInfo.value?.currency ?: "")
            }
            if (data != null && data.error?.err_code != 0) confirmChanged(3)
            wait.value = false
            torlerelAccountManager.updateAccountState()
            update()
        }
    }

    override fun showError(response : Base2Response?, isStake: Boolean) : ShowErrorResult {
        // no basket-specific error codes are handled, the base handling applies
        when(response?.error?.err_code) {
        }
        return super.showError(response, isStake)
    }

    /**
     * After a refused express or system bet: when odds in the basket have moved since the stakes
     * were added, the stakes are shown with their old odds, to bet again with the same sum and size.
     */
    private suspend fun confirmChanged(type: Int) {
        // Fetches a fresh basket rather than using realData, so old_value reflects the server's
        // state after the refusal.
        val stakes = run(CommonPool) { _api.call.getBasket() }?.basket?.stakes_list
        // Traced: a stake with value 1.8 and old_value 1.7 that is not deleted opens the dialog;
        // stakes with a null old_value or marked deleted are ignored.
        if (stakes?.values?.any { it.deleted != true && it.old_value != null && it.old_value != it.value } == true)
            (openConfirmDialog as MutableLiveData).value = ConfirmParameters(type, state.value!!.sum, state.value!!.systemSizeString, stakes)
    }

    /**
     * type is 2 for express and 3 for system, as passed from express and system.
     */
    data class ConfirmParameters(val type: Int, val sum: Int, val systemSize: String?, val stakes: HashMap<String, BasketItem>)

    /**
     * type uses the same codes, 2 for express and 3 for system; rate is 0.0 for system bets and
     * systemsize is null for express bets.
     */
    data class ExpressParameters(val type: Int,
                                 val maxbet: Int?,
                                 val light: Boolean,
                                 val rate: Double,
                                 val systemsize: ArrayList<BasketSystemItem>?)

}
