/*
 * Shows the championships of one sport as a list, filled by a ChampsViewModel and sortable from
 * the options menu. onCreate reads the sport id and name from the arguments and builds the adapter
 * and model. It then observes the model's data, which feeds the adapter and error display, and its
 * update flag, which drives the pull-to-refresh spinner. onViewCreated wires the refresh gesture
 * back to model.update() and attaches the adapter to the list. Tapping a row opens MatchesFragment
 * for that championship, carrying along the sport id, sport name and isLive.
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
import ru.torlerel.app.ui.adapters.ChampsAdapter
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder
import ru.torlerel.app.ui.utils.RecyclerView.IClickSupport
import ru.torlerel.app.viewmodels.ChampsViewModel

@Layout(R.layout.fragment_recycler)
class ChampsFragment : BaseLineFragment(),
        IClickSupport.IAdapterClickListener {
    private lateinit var adapter: ChampsAdapter
    private lateinit var model: ChampsViewModel


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        setupTitle(arguments!!.getString(KEY_SPORT_NAME))

        adapter = ChampsAdapter()
        adapter.setAdapterClickListener(this)

        val application = activity!!.application
        // The factory is used only when no ChampsViewModel exists yet for this fragment, so after
        // a configuration change the retained model keeps the sport id and isLive it was first
        // built with.
        val factory = ChampsViewModel.ChampsViewModelFactory(application, isLive, arguments!!.getLong(KEY_SPORT_ID))
        model = ViewModelProviders.of(this, factory).get(ChampsViewModel::class.java)

        model.data.observe(this, Observer {
            adapter.setResponse(it)
            showError(it)
        })

        model.update.observe(this, Observer {
            val refresh = view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
            // A null update value counts as not refreshing.
            refresh.isRefreshing = it ?: false
        })
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
                .setOnRefreshListener { model.update() }

        val recyclerView: RecyclerView = this.view!!.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun onClick(holder: ClickSupportViewHolder?, position: Int) {
        // Rows come from ChampsAdapter, so every holder is expected to be a ChampViewHolder; any
        // other holder type makes this cast throw.
        val championshipId = (holder as ChampsAdapter.ChampViewHolder)
                .champ_id

        val fragment = MatchesFragment.newInstance(
                championshipId,
                arguments!!.getLong(KEY_SPORT_ID),
                arguments!!.getString(KEY_SPORT_NAME),
                isLive)

        // Adding the transaction to the back stack makes Back return to this championship list.
        fragmentManager!!.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("")
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
            inflater.inflate(R.menu.fragment_sort, menu)

    /**
     * The two sort items only reorder rows already in the adapter; returning true marks the item
     * handled, and any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort_alphabet ->
                adapter.setSortType(ChampsAdapter.SortType.Alphabetical)

            R.id.action_sort_popular ->
                adapter.setSortType(ChampsAdapter.SortType.Popular)

            else ->
                return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        private var TAG = "ChampsFragment"

        val KEY_SPORT_ID = "sport_id"
        val KEY_SPORT_NAME = "sport_name"


        /**
         * Values go into the arguments bundle rather than fields so they survive when the system
         * recreates the fragment.
         */
        fun newInstance(sport_id: Long, sport_name: String, is_live: Boolean): ChampsFragment {
            val args = Bundle()
            args.putLong(KEY_SPORT_ID, sport_id)
            args.putString(KEY_SPORT_NAME, sport_name)
            args.putBoolean("is_live", is_live)

            val fragment = ChampsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
