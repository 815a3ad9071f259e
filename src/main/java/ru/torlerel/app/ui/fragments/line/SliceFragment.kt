/*
 * Builds a SliceViewModel for an optional sport id and connects its live data to a SliceAdapter
 * and the pull-to-refresh view. onCreate sets the model before super.onCreate, registers observers
 * for the matches, the refresh state and requests to open a match, then starts a first update.
 * onViewCreated later attaches the same adapter to the list. newInstance stores the sport id only
 * when one is given, and onCreate reads a missing key back as null.
 */
package ru.torlerel.app.ui.fragments.line

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.ui.activities.StakesActivity
import ru.torlerel.app.ui.adapters.SliceAdapter
import ru.torlerel.app.ui.adapters.decorators.SliceHeaderDecoration
import ru.torlerel.app.ui.fragments.BaseAddStakeFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.viewmodels.BaseAddStakeViewModel
import ru.torlerel.app.viewmodels.SliceViewModel
import ru.torlerel.app.viewmodels.observers.NotNullObserver

/**
 * Live matches of one sport (or the popular ones, without a sport) with three quick odds each,
 * grouped under sticky sport headers. A match opens its stakes, an odd the stake dialog.
 */
@Layout(R.layout.fragment_recycler)
class SliceFragment : BaseAddStakeFragment<Slice2Response>() {
    override lateinit var model: BaseAddStakeViewModel<Slice2Response>
    private lateinit var adapter: SliceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        TorlerelApplication.getComponent().inject(this)
        // The containsKey check is needed because Bundle.getLong returns 0 for a missing key.
        // Without it, a fragment built with newInstance(null) would ask for sport 0 instead of no
        // sport.
        val sportId = arguments?.let { if (it.containsKey(KEY_SPORT_ID)) it.getLong(KEY_SPORT_ID) else null }
        val sliceModel = ViewModelProviders.of(this, SliceViewModel.SliceViewModelFactory(activity!!.application, sportId))
                .get(SliceViewModel::class.java)
        // The base class observes the model in its onCreate.
        model = sliceModel
        super.onCreate(savedInstanceState)

        // The adapter is created before any view exists, so the data observer below always has an
        // adapter to fill, and onViewCreated only has to attach it.
        adapter = SliceAdapter(api, sliceModel)

        model.data.observe(this, Observer {
            adapter.setResponse(it?.champs)
            showError(it)
        })
        model.update.observe(this, Observer {
            // A null value counts as not refreshing. Before onViewCreated or after the view is
            // destroyed, view is null and the call is skipped.
            view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = it ?: false
        })
        sliceModel.startStakes.observe(this, NotNullObserver {
            // The event is cleared before the activity starts, so it is handled once. When the
            // observer becomes active again, LiveData redelivers the stored null, and
            // NotNullObserver ignores it.
            sliceModel.startStakes.value = null
            StakesActivity.startActivity(requireContext(), true, it.sportId, it.matchId, it.startVideo)
        })
        // A first update also loads which matches have video.
        model.update()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener { model.update() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The decoration reads the same adapter, so the headers follow whatever setResponse last
        // put into it.
        recyclerView.addItemDecoration(SliceHeaderDecoration(adapter))
    }

    companion object {
        const val KEY_SPORT_ID = "sport_id"

        fun newInstance(sportId: Long?): SliceFragment {
            val args = Bundle()
            sportId?.let { args.putLong(KEY_SPORT_ID, it) }

            val fragment = SliceFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
