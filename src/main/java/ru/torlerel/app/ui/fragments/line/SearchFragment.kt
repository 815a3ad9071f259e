/*
 * The query is held in the fragment's own field as well as in the view model. setQuery and
 * setQueryDebounced store it, and they forward it only once onCreate has built the model. onCreate
 * then runs whatever query is stored. Each result replaces the adapter's contents, and a tap on a
 * row with an item opens StakesActivity.
 */
package ru.torlerel.app.ui.fragments.line

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import ru.torlerel.app.R
import ru.torlerel.app.ui.activities.StakesActivity
import ru.torlerel.app.ui.adapters.SearchAdapter
import ru.torlerel.app.ui.fragments.BaseTorlerelFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder
import ru.torlerel.app.ui.utils.RecyclerView.IClickSupport
import ru.torlerel.app.viewmodels.SearchViewModel

/**
 * Matches found by the toolbar's search text (3 characters or more), soonest first; a match opens
 * its stakes. The query may arrive before the fragment is created: it is kept and run then.
 */
@Layout(R.layout.fragment_search)
class SearchFragment : BaseTorlerelFragment(), IClickSupport.IAdapterClickListener {
    private val adapter = SearchAdapter()
    /**
     * Null until onCreate; calls made before then only update query.
     */
    private var model: SearchViewModel? = null
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A query argument, when present, wins over one stored earlier through setQuery; without
        // it the stored query is kept.
        query = arguments?.getString(KEY_QUERY) ?: query
        adapter.setAdapterClickListener(this)

        val model = ViewModelProviders.of(this, SearchViewModel.SearchViewModelFactory(activity!!.application))
                .get(SearchViewModel::class.java)
        this.model = model
        model.data.observe(this, Observer {
            adapter.setResponse(it)
            showError(it)
        })
        // Runs the stored query once, at creation; later changes come through the setters.
        model.updateQuery(query)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun setQuery(query: String) {
        this.query = query
        model?.updateQuery(query)
    }

    fun setQueryDebounced(query: String) {
        this.query = query
        // Differs from setQuery only in the true flag passed to updateQuery.
        model?.updateQuery(query, true)
    }

    override fun onClick(holder: ClickSupportViewHolder, position: Int) {
        (holder as SearchAdapter.SearchViewHolder).mItem?.let {
            StakesActivity.startActivity(requireContext(), it.live, it.sid, it.id)
        }
    }

    companion object {
        const val KEY_QUERY = "query"

        fun newInstance(query: String): SearchFragment {
            val fragment = SearchFragment()
            fragment.arguments = Bundle().apply { putString(KEY_QUERY, query) }
            return fragment
        }
    }
}
