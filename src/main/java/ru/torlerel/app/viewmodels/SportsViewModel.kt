/*
 * Polls the sports list of live or of the prematch line through a PeriodicApiLiveData. The live
 * flag picks both the request argument and the period. The factory lets ViewModelProviders build
 * the model with that flag, which a no-argument factory could not pass.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import ru.torlerel.app.api.response.api2.Sports2Response
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

/**
 * Sports of the line or of live; live selects both the request and how often it is repeated.
 */
class SportsViewModel(
  app: Application,
  val live: Boolean
) :
  BaseApiViewModel<Sports2Response> (app)
{
  override var data: BaseApiLiveData<Sports2Response> = SportsLiveData()

  inner class SportsLiveData: PeriodicApiLiveData<Sports2Response>( this@SportsViewModel, this@SportsViewModel ) {
    init {
      when( live ) {
        // Live is polled six times as often as the line: 5000 against 30000, the same pair as
        // StakesViewModel.
        true -> updatePeriod = 5000
        false -> updatePeriod = 30000
      }
    }

    override fun makeRequest(): Sports2Response? {
      return _api.call.getSports( live )
    }
  }

  class SportsViewModelFactory(
    private val app: Application,
    private val live: Boolean) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      if (modelClass.isAssignableFrom(SportsViewModel::class.java)) {
        @Suppress("UNCHECKED_CAST")
        return SportsViewModel(app, live) as T
      }
      // Thrown for any class not assignable from SportsViewModel, so the factory builds only this
      // model.
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
