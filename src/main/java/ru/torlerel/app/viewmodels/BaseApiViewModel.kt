/*
 * Serves as the base for view models whose data comes from a BaseApiLiveData. It hands that live
 * data the API client and receives its start and done callbacks, mirroring them into the update
 * flag. update() raises the flag and asks the data to refresh, and overrides must call super.
 * showError turns a Base2Response error code into an ApiError in error and returns a result whose
 * noError runs code only on success.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.support.annotation.CallSuper
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.viewmodels.livedata.ApiError
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData
import ru.torlerel.app.viewmodels.livedata.ErrorLiveData
import ru.torlerel.app.viewmodels.livedata.OnUpdateListener

abstract class BaseApiViewModel<T>( app: Application ): AndroidViewModel(app),
  BaseApiLiveData.ApiProvider,
  OnUpdateListener
{
  // The api property reads this field on each access, so reassigning it changes the client the
  // live data uses.
  protected var _api: TorlerelApi = TorlerelApplication.getApi( getApplication() )

  abstract var data: BaseApiLiveData<T>

  val update = MutableLiveData<Boolean>()
  val error = ErrorLiveData()

  override val api: TorlerelApi get() {
    return _api
  }

  override fun onStartUpdate() {
    // postValue is used so the flag can be set from a background thread.
    update.postValue(true)
  }

  override fun onUpdateDone() {
    update.postValue(false)
  }

  @CallSuper
  open fun update() {
    update.postValue(true)
    data.update()
  }

  /**
   * Показ ошибок при обновлении данных лайефдат. Использует значение кода ошибки,
   * полученное из Base2Response для отображения сообщения.
   *
   * @param response Ответ Апи на вопрос обновления.
   * @param isStake Каким сообщением отображать пользователю, варианты в strings.xml.
   */
  protected open fun showError( response: Base2Response?, isStake: Boolean = false ): ShowErrorResult {
    var isOk = false
    // A missing error object, including a null response, is shown as a network error, with the
    // stake text when isStake is true. Code 0 means success and leaves error unchanged, and any
    // other code is shown with its own description.
    when( response?.error?.err_code ) {
      null -> {
        when( isStake ) {
          true -> error.value = ApiError( resource = R.string.error_network_stake )
          else -> error.value = ApiError( resource = R.string.error_network )
        }
      }
      0 -> isOk = true
      else -> {
        error.value = ApiError( response!!.error!!.err_code, response.error!!.err_desc )
      }
    }

    return ShowErrorResult( isOk )
  }

  // show is true only when the error code was 0, so noError runs its block only on success.
  protected class ShowErrorResult( val show: Boolean ) {
    fun noError( block: () -> Unit ) {
      when( show ) {
        true -> block()
      }
    }
  }
}
