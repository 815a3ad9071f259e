/*
 * The adapter, built in onCreate, also drives a SliceHeaderDecoration, so each sport's rows get a
 * sticky header. load starts on the main thread and fetches the favourites through the
 * application's favourite helper on a background pool. It then hands the list to the adapter, with
 * the pull-to-refresh spinner on while it runs.
 */
package ru.torlerel.app.ui.fragments.favorites

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.ui.adapters.FavoritesAdapter
import ru.torlerel.app.ui.adapters.decorators.SliceHeaderDecoration
import ru.torlerel.app.ui.fragments.BaseTorlerelFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title

/**
 * The user's favourite matches, grouped by sport. The list is fetched again (and stored) each
 * time the screen opens or is pulled down; a star toggles a match.
 */
@Layout(R.layout.fragment_recycler)
@Title(R.string.nav_favorites)
class FavoritesFragment : BaseTorlerelFragment() {
    private lateinit var adapter: FavoritesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once per fragment instance, so it outlives a recreated view.
        adapter = FavoritesAdapter(context)
        adapter.setFragmentManager(fragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener { load() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The decoration takes this adapter as its HeaderDecoratorAdapter, so FavoritesAdapter has
        // to implement that interface.
        recyclerView.addItemDecoration(SliceHeaderDecoration(adapter))
        load()
    }

    private fun load() {
        // Taken before the coroutine starts; context!! throws when the fragment is detached.
        val helper = TorlerelApplication.getFavoriteHelper(context!!.applicationContext)
        launch(UI) {
            view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = true
            // The update and the read both run off the main thread; the coroutine resumes on UI
            // with the copied list.
            val favorites = run(CommonPool) {
                helper.updateFavorites()
                ArrayList(helper.getFavorites(true).values)
            }
            adapter.setResponse(favorites)
            // The view can be gone by the time the coroutine resumes, hence the ?. calls; the
            // adapter still gets the list.
            view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
        }
    }

    companion object {
        fun newInstance(): FavoritesFragment {
            val fragment = FavoritesFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
