/*
 * Shows a pull-to-refresh list of sports in either live or line mode and opens the next screen
 * when a row is tapped. onCreate builds the view model and adapter and subscribes to two LiveData
 * streams before any view exists. onViewCreated then wires the swipe gesture and attaches that
 * same adapter. The data stream feeds the adapter and showError, and the update stream drives the
 * refresh spinner. Taps come back through onClick, which swaps the container for a live or a line
 * detail fragment.
 */
package ru.torlerel.app.ui.fragments.line

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import ru.torlerel.app.R
import ru.torlerel.app.ui.adapters.SportsAdapter
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder
import ru.torlerel.app.ui.utils.RecyclerView.IClickSupport
import ru.torlerel.app.viewmodels.SportsViewModel

@Layout(R.layout.fragment_recycler)
class SportsFragment : BaseLineFragment(), IClickSupport.IAdapterClickListener {
    companion object {
        private var TAG: String = "SportsFragment"

        /**
         * The flag is stored under "is_live" in the arguments, so it survives the fragment being
         * recreated.
         */
        fun newInstance(isLive: Boolean): SportsFragment {
            val args = Bundle()
            args.putBoolean("is_live", isLive)

            val fragment = SportsFragment()
            fragment.arguments = args

            return fragment
        }
    }

    private var mAdapter: SportsAdapter? = null
    private lateinit var model: SportsViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A swipe only asks the model to reload; the result arrives through the observers
        // registered in onCreate.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener { model.update() }

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // mAdapter was created in onCreate, which runs before onViewCreated, so the list gets the
        // adapter that already receives data.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTitle(if (isLive) R.string.title_live else R.string.title_line)

        val application = activity!!.application
        // The factory hands the application and the mode to the model; ViewModelProviders returns
        // the same instance for this fragment across configuration changes.
        model = ViewModelProviders.of(this, SportsViewModel.SportsViewModelFactory(application, isLive)).get(SportsViewModel::class.java)

        mAdapter = SportsAdapter(isLive).apply {
            setAdapterClickListener(this@SportsFragment)
        }

        model.data.observe(this, Observer {
            mAdapter!!.setResponse(it)

            showError(it)
        })

        model.update.observe(this, Observer {
            // A null value counts as false, so the spinner stops.
            view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = it ?: false
        })
    }

    override fun onClick(holder: ClickSupportViewHolder, position: Int) {
        if (isLive) {
            // Live mode needs only the sport id, read from the holder after casting it to
            // SportViewHolder.
            val sport_id = (holder as SportsAdapter.SportViewHolder).sport_id
            val fragment = SliceFragment.newInstance(sport_id)

            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("")
                .commit()
        } else {
            val sport_id = (holder as SportsAdapter.SportViewHolder).sport_id
            val sport_name = holder.sport_name
            // Line mode also passes the name and the mode flag on to the championship list.
            val fragment = ChampsFragment.newInstance(sport_id, sport_name, isLive)

            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("")
                .commit()
        }
    }
}
