/*
 * The view model owns the offer list, the refresh flag, a wait flag and errors; onCreate observes
 * each one, and the list feeds SpecAdapter. A row tap opens a sum dialog whose confirm button
 * passes the offer id and the parsed sum to the model. Pulling down asks the model to update.
 */
package ru.torlerel.app.ui.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Spec2Response
import ru.torlerel.app.ui.dialogs.WaitDialog
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title
import ru.torlerel.app.utils.RecyclerView.SimpleAdapter
import ru.torlerel.app.utils.RecyclerView.SimpleViewHolder
import ru.torlerel.app.viewmodels.SpecialOfferViewModel

/**
 * The special offers with their odds; tapping one asks for the sum and places the bet.
 */
@Layout(R.layout.fragment_recycler)
@Title(R.string.nav_promo)
class SpecialOfferFragment : BaseTorlerelFragment() {
    private lateinit var model: SpecialOfferViewModel
    private val adapter = SpecAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Obtained for this fragment, so the same model and its loaded data outlive a
        // configuration change. activity!! throws if the fragment is not attached.
        model = ViewModelProviders.of(this, SpecialOfferViewModel.SpecialOfferViewModelFactory(activity!!.application))
                .get(SpecialOfferViewModel::class.java)

        model.data.observe(this, Observer {
            // A null value clears the adapter's items; showError receives the same value.
            adapter.items = it?.data
            showError(it)
        })
        model.update.observe(this, Observer {
            // A null flag stops the spinner; the view may not exist yet, hence the ?. calls.
            view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = it ?: false
        })
        // One dialog per fragment instance, shown while wait is true and dismissed for false or
        // null.
        val waitDialog = WaitDialog(context)
        model.wait.observe(this, Observer {
            if (it == true) waitDialog.show() else waitDialog.dismiss()
        })
        model.error.observe(this, errorObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener { model.update() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun askSum(item: Spec2Response.SpecItem) {
        val input = LayoutInflater.from(context).inflate(R.layout.dialog_input_sum, null)
        AlertDialog.Builder(requireContext())
                .setTitle(item.n)
                .setView(input)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_make_bet) { _, _ ->
                    val sum = input.findViewById<EditText>(R.id.input).text.toString().toIntOrNull() ?: 0
                    // Text that is not a whole number, such as an empty field or 1.5, was parsed
                    // to 0 and is still passed on.
                    model.makeBet(item.id, sum)
                }
                .show()
    }

    inner class SpecAdapter : SimpleAdapter<Spec2Response.SpecItem, SpecViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecViewHolder =
                SpecViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spec_offer, parent, false))

        override fun onBindViewHolder(holder: SpecViewHolder, position: Int) {
            // items!! throws if the adapter holds no list when a row is bound.
            holder.bind(items!![position])
        }
    }

    inner class SpecViewHolder(view: View) : SimpleViewHolder<Spec2Response.SpecItem>(view) {
        private val name: TextView = view.findViewById(R.id.textView_spec_name)
        private val value: TextView = view.findViewById(R.id.textView_spec_value)

        override fun bind(item: Spec2Response.SpecItem) {
            name.text = item.n
            // Two decimals in the default locale, so 1.5 shows as 1.50 or 1,50; a missing value
            // shows empty text.
            value.text = item.v?.let { String.format("%.2f", it) } ?: ""
            // Set on every bind, so a recycled row opens the offer it now shows.
            itemView.setOnClickListener { askSum(item) }
        }
    }

    companion object {
        fun newInstance(): SpecialOfferFragment {
            val fragment = SpecialOfferFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
