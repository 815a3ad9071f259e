/*
 * Supplies the match list for one championship of one sport, either live or not, refreshed
 * periodically by PeriodicApiLiveData. The view model acts as both the API provider and the update
 * listener for that live data. The nested factory passes live, sportId and champId into the
 * constructor, which ViewModelProvider cannot do on its own.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import ru.torlerel.app.api.response.api2.Matches2Response
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.PeriodicApiLiveData

class MatchesViewModel(
  app: Application,
  val live: Boolean,
  val sportId: Long,
  val champId: Long
) :
  BaseApiViewModel<Matches2Response> (app)
{
  override var data: BaseApiLiveData<Matches2Response> = MatchesLiveData()

  /**
   * Declared inner so that its request can read live, sportId, champId and the view model's _api.
   */
  inner class MatchesLiveData: PeriodicApiLiveData<Matches2Response>( this@MatchesViewModel, this@MatchesViewModel ) {
    init {
      // Live lists refresh with period 5000 and others with period 30000.
      when( live ) {
        true -> updatePeriod = 5000
        false -> updatePeriod = 30000
      }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun makeRequest(): Matches2Response? {
      return _api.call.getMatches( live, sportId, champId )
    }
  }

  class MatchesViewModelFactory(
    private val app: Application,
    private val live: Boolean,
    private val sportId: Long,
    private val champId: Long) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Accepts only MatchesViewModel or one of its supertypes, and any other class throws.
      if (modelClass.isAssignableFrom(MatchesViewModel::class.java)) {
        @Suppress("UNCHECKED_CAST")
        return MatchesViewModel(app, live, sportId, champId) as T
      }
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
