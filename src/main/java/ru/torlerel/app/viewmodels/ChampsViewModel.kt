/*
 * Supplies the championship list for one sport, either live or not, refreshed periodically by
 * PeriodicApiLiveData. The view model acts as both the API provider and the update listener for
 * that live data. The nested factory passes live and sportId into the constructor, which
 * ViewModelProvider cannot do on its own.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import ru.torlerel.app.api.response.api2.Champs2Response
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

class ChampsViewModel(
  app: Application,
  val live: Boolean,
  val sportId: Long
) :
  BaseApiViewModel<Champs2Response> (app)
{
  override var data: BaseApiLiveData<Champs2Response> = ChampsLiveData()

  /**
   * Declared inner so that its request can read live, sportId and the view model's _api.
   */
  inner class ChampsLiveData: PeriodicApiLiveData<Champs2Response>( this@ChampsViewModel, this@ChampsViewModel ) {
    init {
      // Live lists refresh with period 5000 and others with period 30000.
      when( live ) {
        true -> updatePeriod = 5000
        false -> updatePeriod = 30000
      }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun makeRequest(): Champs2Response? {
      return _api.call.getChamps( live, sportId )
    }
  }

  class ChampsViewModelFactory(
    private val app: Application,
    private val live: Boolean,
    private val sportId: Long) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Accepts only ChampsViewModel or one of its supertypes, and any other class throws.
      if (modelClass.isAssignableFrom(ChampsViewModel::class.java)) {
        @Suppress("UNCHECKED_CAST")
        return ChampsViewModel(app, live, sportId) as T
      }
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
