package ru.torlerel.app.viewmodels.livedata

import android.arch.lifecycle.MutableLiveData

/**
 * The errors and result messages of a view model, shown by BaseTorlerelFragment.errorObserver.
 */
class ErrorLiveData : MutableLiveData<ApiError>()
