/*
 * Shows special offers fetched from the API, which are refreshed periodically, and places bets on
 * them. makeBet sets wait to true around a background request. It then reports the result through
 * the inherited error live data, and a successful bet is reported there too.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Spec2Response
import ru.torlerel.app.viewmodels.livedata.ApiError
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

class SpecialOfferViewModel(app: Application) : BaseApiViewModel<Spec2Response>(app) {
    inner class SpecialOfferLiveData : PeriodicApiLiveData<Spec2Response>(this@SpecialOfferViewModel, this@SpecialOfferViewModel) {
        init {
            updatePeriod = 30000L
        }

        override fun makeRequest(): Spec2Response? =
                _api.call.getSpec()
    }

    override var data: BaseApiLiveData<Spec2Response> = SpecialOfferLiveData()

    var wait: MutableLiveData<Boolean> = MutableLiveData()

    fun makeBet(id: Long, sum: Int) {
        launch(UI) {
            wait.value = true
            // The request runs on CommonPool while the coroutine suspends on the UI context.
            // Because of this, wait and error are set on the main thread through value.
            val data = run(CommonPool) { api.call.setSpec(id, sum) }
            wait.value = false
            // A null reply counts as a network error. Any err_code other than 0 shows the server's
            // err_desc, and this includes a missing error object, which gives a null message. Only
            // err_code 0 counts as accepted.
            if (data == null) {
                error.value = ApiError(resource = R.string.error_network)
            } else if (data.error?.err_code != 0) {
                error.value = ApiError(message = data.error?.err_desc)
            } else {
                // An accepted bet is also sent through error, as a message from a string resource.
                error.value = ApiError(resource = R.string.stake_accepted)
            }
        }
    }

    class SpecialOfferViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Throws for any requested class that SpecialOfferViewModel cannot be assigned to.
            return if (modelClass.isAssignableFrom(SpecialOfferViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                SpecialOfferViewModel(app) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
