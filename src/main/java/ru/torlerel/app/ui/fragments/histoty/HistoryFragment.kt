/*
 * Shows the bet history list from HistoryViewModel, with pull-to-refresh, paging on scroll, a
 * filter menu, a cashout confirmation and match result dialogs. onCreate gets the ViewModel,
 * subscribes to its LiveData and builds the adapter. Rows go to the adapter, the update flag
 * drives the refresh spinner, the wait flag drives a WaitDialog, and errors go to errorObserver.
 * onViewCreated then attaches the adapter and a RecyclerScrollListener to the inflated
 * RecyclerView. The listener fetches the same ViewModel, because it is scoped to this fragment, so
 * loadMore and update act on one shared list.
 */
package ru.torlerel.app.ui.fragments.histoty

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import javax.inject.Inject

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.ui.adapters.HistoryAdapter
import ru.torlerel.app.ui.dialogs.ResultDialogFragment
import ru.torlerel.app.ui.dialogs.WaitDialog
import ru.torlerel.app.ui.fragments.BaseTorlerelFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title
import ru.torlerel.app.viewmodels.HistoryViewModel

@Layout(R.layout.fragment_recycler)
@Title(R.string.title_history)
class HistoryFragment : BaseTorlerelFragment(), HistoryAdapter.IMatchResultAction, HistoryAdapter.ICashoutAction{
    companion object {
        private var TAG = "HistoryListFragment"
        fun newInstance(): HistoryFragment {
            // An empty argument Bundle is attached, so arguments is non-null from the start.
            return HistoryFragment()
                    .apply { arguments = Bundle() }
        }
    }

    @Inject
    protected lateinit var torlerelAccountManager: TorlerelAccountManager
    lateinit var model: HistoryViewModel
    lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        TorlerelApplication.getComponent().inject(this)
        model = ViewModelProviders.of(this, HistoryViewModel.HistoryViewModelFactory(activity!!.application))
                .get<HistoryViewModel>(HistoryViewModel::class.java)
        // LiveData delivers values only once the fragment is started, so adapter, assigned further
        // down in onCreate, is initialised before this observer first runs.
        model._data.observe(this, android.arch.lifecycle.Observer {
            adapter.setResponse(it)
        })
        model.update.observe(this, Observer {
            // This assumes the view already exists when an update value arrives; a null value
            // stops the spinner.
            view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = it ?: false
        })
        val waitDialog = WaitDialog(context)
        model.wait.observe(this, Observer {
            // Any value other than true, including null, dismisses the dialog.
            if (it == true) waitDialog.show() else waitDialog.dismiss()
        })
        model.error.observe(this, errorObserver)

        // The currency sign and decimals are read once here; if balanceInfo has no value yet, ""
        // and 0 are used for the fragment's whole lifetime.
        adapter = HistoryAdapter(model, this, this, torlerelAccountManager.balanceInfo.value?.currencySign ?: "", torlerelAccountManager.balanceInfo.value?.decimals ?:0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_recycler, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            // The adapter is emptied first, so old rows disappear while the reload runs.
            adapter.setResponse(null)
            model.update()
        }
        val manager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The same manager is passed twice: once to the endless-scroll base for paging, and once
        // for the top-of-list check.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).setOnScrollListener(RecyclerScrollListener(this, manager, this.view!!.findViewById(R.id.pullToRefresh), manager))
    }

    override fun onCashout(id: Int, amount: String) {
        // The cashout is sent to the model only when the user confirms; cancel just closes the
        // dialog.
        AlertDialog.Builder(context!!)
                .setMessage(getString(R.string.button_cashout_text)+" $amount")
                .setNegativeButton(R.string.dialog_cancel, { dialog, _ -> dialog.dismiss() })
                .setPositiveButton(R.string.dialog_confirm, { _, _ -> model.cashOut(id, amount)})
                .show()
    }

    override fun onMatchResult(live: Boolean, sportId: Long, matchId: Long) {
        ResultDialogFragment.newInstance(live, sportId, matchId).show(fragmentManager, "matchResult")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.fragment_history_filter,menu)
        prepareMenu(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun prepareMenu(menu: Menu) {
        // A default FilterType is used when the model holds no filter yet, so the menu can still
        // be drawn.
        val filter = model.filter.value ?: HistoryViewModel.FilterType()
        menu.findItem(R.id.action_filter_calculated).isChecked = filter.calculated
        menu.findItem(R.id.action_filter_not_calculated).isChecked = filter.not_calculated
        menu.findItem(R.id.action_filter_won).isChecked = filter.won
        menu.findItem(R.id.action_filter_lost).isChecked = filter.lost
    }

    /**
     * Checked states are taken from the model each time the menu is prepared. After
     * invalidateOptionsMenu they therefore match the stored filter.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        prepareMenu(menu)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The check mark is flipped by hand, and the new state is then passed to the matching
        // filter setter.
        if (item!!.isCheckable) item.isChecked = !item.isChecked
        when (item.itemId) {
            R.id.action_filter_calculated -> model.setFilterCalculated(item.isChecked)
            R.id.action_filter_not_calculated -> model.setFilterNotCalculated(item.isChecked)
            R.id.action_filter_won -> model.setFilterWon(item.isChecked)
            R.id.action_filter_lost -> model.setFilterLost(item.isChecked)
            else -> return super.onOptionsItemSelected(item)
        }
        // The list is loaded again under the new filter.
        model.update()
        activity!!.invalidateOptionsMenu()
        return true
    }



}


// Loads further history pages on scroll; pull-to-refresh is enabled only at the top of the list.
class RecyclerScrollListener(fragment: HistoryFragment, layoutManager: LinearLayoutManager, swipeLayout: SwipeRefreshLayout, val manager: LinearLayoutManager) : EndlessRecyclerViewScrollListener(layoutManager){
    val model : HistoryViewModel
    val swipe : SwipeRefreshLayout
    init {
        // ViewModelProviders returns the fragment's cached instance, so this is the same model the
        // fragment observes.
        model = ViewModelProviders.of(fragment, HistoryViewModel.HistoryViewModelFactory(fragment.activity!!.application)).get(HistoryViewModel::class.java)
        swipe = swipeLayout
    }
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
        model.loadMore()
    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // The swipe is enabled only while item 0 is fully visible; if the first fully visible
        // position is 3, a pull gesture scrolls the list instead of refreshing it.
        swipe.isEnabled = manager.findFirstCompletelyVisibleItemPosition() == 0
    }
}
