/*
 * Reads the championship, sport, name and live flag from arguments written by newInstance, builds
 * a MatchesViewModel from them, and pushes each response into MatchesAdapter. The options menu
 * drives the adapter: sort items change its order, and filter items set its filter type and reload
 * the last response. onPrepareOptionsMenu ticks the active filter. Taps reach onClick through the
 * adapter's click listener and open StakesActivity.
 */
package ru.torlerel.app.ui.fragments.line

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import ru.torlerel.app.R
import ru.torlerel.app.ui.activities.StakesActivity
import ru.torlerel.app.ui.adapters.MatchesAdapter
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder
import ru.torlerel.app.ui.utils.RecyclerView.IClickSupport
import ru.torlerel.app.viewmodels.MatchesViewModel

/**
 * Matches of one championship, with a day filter and a sort menu; a match opens its stakes.
 */
@Layout(R.layout.fragment_recycler)
class MatchesFragment : BaseLineFragment(), IClickSupport.IAdapterClickListener {
    private lateinit var adapter: MatchesAdapter
    private lateinit var model: MatchesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the menu callbacks below are never called.
        setHasOptionsMenu(true)
        setupTitle(arguments!!.getString(KEY_SPORT_NAME))

        adapter = MatchesAdapter(context)
        adapter.setAdapterClickListener(this)

        // Bundle.getLong yields 0 for a missing key, so a fragment made without newInstance asks
        // for sport and championship 0.
        val factory = MatchesViewModel.MatchesViewModelFactory(activity!!.application, isLive,
                arguments!!.getLong(KEY_SPORT_ID), arguments!!.getLong(KEY_CHAMP_ID))
        model = ViewModelProviders.of(this, factory).get(MatchesViewModel::class.java)

        model.data.observe(this, Observer {
            // Each response replaces the adapter's contents and is also passed to showError.
            adapter.setResponse(it)
            showError(it)
        })

        model.update.observe(this, Observer {
            view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = it ?: false
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener { model.update() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun onClick(holder: ClickSupportViewHolder, position: Int) {
        // Every holder from MatchesAdapter is taken to be a MatchViewHolder, and the cast throws
        // otherwise. The position is not used.
        val match = holder as MatchesAdapter.MatchViewHolder
        StakesActivity.startActivity(requireContext(), isLive, match.sport_id, match.match_id)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
            inflater.inflate(R.menu.fragment_matches, menu)

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Ticks the item of the current filter; any filter other than Today and Tomorrow maps to
        // the All item.
        menu.findItem(when (adapter.mFilterType) {
            MatchesAdapter.FilterType.Today -> R.id.action_filter_today
            MatchesAdapter.FilterType.Tomorrow -> R.id.action_filter_tomorrow
            else -> R.id.action_filter_all
        })?.isChecked = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sorting reorders the adapter directly without reloading the response.
            R.id.action_sort_popular -> adapter.setSortType(MatchesAdapter.SortType.Popular)
            R.id.action_sort_alphabet -> adapter.setSortType(MatchesAdapter.SortType.Alphabetical)
            R.id.action_sort_date -> adapter.setSortType(MatchesAdapter.SortType.Date)
            // The filter removes matches from the adapter's copy, so a filter change starts again
            // from the last response.
            R.id.action_filter_all -> setFilter(MatchesAdapter.FilterType.All)
            R.id.action_filter_today -> setFilter(MatchesAdapter.FilterType.Today)
            R.id.action_filter_tomorrow -> setFilter(MatchesAdapter.FilterType.Tomorrow)
            else -> return super.onOptionsItemSelected(item)
        }
        // Only handled items get here; other items return the superclass result above.
        return true
    }

    private fun setFilter(filterType: MatchesAdapter.FilterType) {
        // The type is set before setResponse so that the reload is filtered by the new type. The
        // data may still be null before the first response.
        adapter.mFilterType = filterType
        adapter.setResponse(model.data.value)
        // Rebuilds the menu, which runs onPrepareOptionsMenu again and moves the tick.
        activity?.invalidateOptionsMenu()
    }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate; the live flag uses KEY_IS_LIVE from
         * the base class.
         */
        const val KEY_CHAMP_ID = "champ_id"
        const val KEY_SPORT_ID = "sport_id"
        const val KEY_SPORT_NAME = "sport_name"

        fun newInstance(champId: Long, sportId: Long, sportName: String?, isLive: Boolean): MatchesFragment {
            val args = Bundle()
            args.putLong(KEY_CHAMP_ID, champId)
            args.putLong(KEY_SPORT_ID, sportId)
            args.putString(KEY_SPORT_NAME, sportName)
            args.putBoolean(KEY_IS_LIVE, isLive)

            val fragment = MatchesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
