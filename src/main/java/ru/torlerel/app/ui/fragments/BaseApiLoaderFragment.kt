package ru.torlerel.app.ui.fragments

import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.View

import retrofit2.Call

import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.loaders.ApiLoader
import ru.torlerel.app.loaders.annotations.LoaderID

/**
 * A screen that loads one API request through a support loader, with the loader id of its
 * @LoaderID. The loader shows its progress on getLoaderView(); restart() runs a fresh request.
 */
abstract class BaseApiLoaderFragment<T : Base2Response> : BaseTorlerelFragment(), LoaderManager.LoaderCallbacks<Base2Response> {

    private val loaderId: Int
        get() = javaClass.getAnnotation(LoaderID::class.java).value

    abstract fun createRequest(loaderid: Int): Call<T>

    abstract fun onResponse(response: Base2Response?, loaderid: Int)

    open fun getLoaderView(): View? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loaderManager.initLoader(loaderId, null, this)
        ApiLoader.fromLoader(loaderManager.getLoader<Base2Response>(loaderId)).setView(getLoaderView())
    }

    /** A Retrofit call runs once, so a restart builds the loader, and its request, anew. */
    fun restart() {
        loaderManager.restartLoader(loaderId, null, this)
        ApiLoader.fromLoader(loaderManager.getLoader<Base2Response>(loaderId)).setView(getLoaderView())
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Base2Response> =
            ApiLoader(requireContext(), api, createRequest(id))

    override fun onLoadFinished(loader: Loader<Base2Response>, data: Base2Response?) {
        onResponse(data, loader.id)
    }

    override fun onLoaderReset(loader: Loader<Base2Response>) {}
}
