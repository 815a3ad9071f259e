/*
 * Holds the state of a stake-entry dialog: the entered sum as a string, freebet and promo toggles,
 * a validation error and the account balance. The sum starts at a step read from preferences. It
 * changes by that step through the add and take clicks, by typed text, or to a bonus sum when a
 * toggle is turned on. setSumText always ends by calling validate, which sets or clears
 * errorLiveData.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import javax.inject.Inject
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.account.data.getFreebet
import ru.torlerel.app.controllers.account.data.getPromo

class AddStakeDialogViewModel(app: Application): AndroidViewModel(app) {
  /**
   * Must be assigned before setUseFreebet or setUsePromo is called with true, because both read
   * its bonuses.
   */
  lateinit var stake: Stake

  val useFreeBetLiveData = MutableLiveData<Boolean>()
  val usePromoLiveData = MutableLiveData<Boolean>()
  var sumLiveData = SumLiveData(); private set

  var errorLiveData = MutableLiveData<String>()
  var accountLiveData = MutableLiveData<accountData>()

  private var step = 100
  private val preferences: SharedPreferences

  @Inject
  lateinit var torlerelAccountManager: TorlerelAccountManager

  init {
    preferences = PreferenceManager.getDefaultSharedPreferences(app)
    // Injection fills torlerelAccountManager, so it has to run before the balance read below.
    TorlerelApplication.getComponent().inject(this)
    // The preference is stored as a string, and "100" is used when it is absent.
    step = preferences.getString("stepPref", "100").toInt()

    torlerelAccountManager.balanceInfo.value?.let {
      accountLiveData.value = accountData(it.sum, it.currency)
    }

    sumLiveData.value = "$step"
  }

  class SumLiveData: MutableLiveData<String>() {
    fun add( step: Int ) {
      val current = getValue()?.toDoubleOrNull() ?: 0.0
      // Fractional text is truncated, so "12.7" plus 100 gives "112", and empty or non-numeric
      // text counts as 0.
      value = (current + step).toInt().toString()
    }

    fun take( step: Int ) {
      val current = getValue()?.toDoubleOrNull() ?: 0.0

      // With step 100, "150" becomes "50", while "80" becomes an empty string, which validate then
      // reports as not valid.
      if ( (current - step) <= 0 )
        value = ""
      else
        value = (current - step).toInt().toString()
    }
  }

  fun setSumText( textSum: String ) {
    if (!TextUtils.isDigitsOnly(textSum) || TextUtils.isEmpty(textSum)) {
      sumLiveData.value = ""
    } else {
      try {
        sumLiveData.value = textSum
      } catch (e: NumberFormatException) {
        sumLiveData.value = ""
      }
    }

    validate()
  }

  fun setUseFreebet( use: Boolean ) {
    useFreeBetLiveData.value = use
    if( use ) {
      sumLiveData.value = stake.bonuses?.let { it.getFreebet() }?.sum.toString()
    }
  }

  fun setUsePromo( use: Boolean ) {
    usePromoLiveData.value = use
    if( use )
      sumLiveData.value = stake.bonuses?.let { it.getPromo() }?.sum.toString()
  }

  fun clickAdd() {
    sumLiveData.add( step )
  }

  fun clickTake() {
    sumLiveData.take( step )
  }

  fun validate(): Boolean {
    if( sumLiveData.value?.toDoubleOrNull() == null ) {
      errorLiveData.value = getApplication<Application>().getString(R.string.error_amount_not_valid)
      return false
    } else {
      errorLiveData.value = null
      return true
    }
  }

  data class accountData( val sum: Float?, val currency: String? )

  fun getDecimalsCount(): Int {
    return torlerelAccountManager.balanceInfo.value?.decimals!!
  }
}
