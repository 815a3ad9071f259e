/*
 * Keeps search results from the API for the query the user types. updateQuery stores the query on
 * the live data and asks it to refresh, and makeRequest sends that query to getSearch. A debounced
 * call that comes within a second of the last accepted query is dropped, not delayed.
 */
package ru.torlerel.app.viewmodels

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import java.util.Date

import ru.torlerel.app.api.response.api2.Search2Response
import ru.torlerel.app.viewmodels.livedata.BaseApiLiveData

class SearchViewModel(app: Application) : BaseApiViewModel<Search2Response>(app) {
    /**
     * Holds the time of the last accepted query. Because it starts at 0, the first debounced call
     * always passes.
     */
    private var lastQueryTime: Long = 0

    private val DEBOUNCE_INTERVAL = 1000L

    inner class SearchLiveData : BaseApiLiveData<Search2Response>(this@SearchViewModel, this@SearchViewModel) {
        var query: String? = null

        /**
         * While no query has been set, this returns null and makes no API call.
         */
        override fun makeRequest(): Search2Response? =
                query?.let {
                    _api.call.getSearch(it)
                }
    }

    override var data: BaseApiLiveData<Search2Response> = SearchLiveData()

    // Queries shorter than 3 characters are ignored
    fun updateQuery(query: String, debounce: Boolean = false) {
        if (query.length >= 3) {
            val currentTime = Date().time
            // A debounced call passes only if more than 1000 ms have gone by since the last
            // accepted query. For example, if the last query was at 5000, a call at 5800 is
            // skipped and a call at 6001 goes through. Non-debounced calls always pass, and they
            // also reset the timer.
            if (!debounce || currentTime - lastQueryTime > DEBOUNCE_INTERVAL) {
                (data as SearchLiveData).query = query
                data.update()
                lastQueryTime = currentTime
            }
        }
    }

    class SearchViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                SearchViewModel(app) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
