/*
 * Shows a list of promotions that holds at most PROMO16, depending on a config that is read on
 * every resume. When the promotion is active, or its flag is missing, the adapter gets that single
 * item. Otherwise the list is left empty and a dialog shows the config message, and its OK button
 * pops the back stack. The dialog is kept in a field so that onPause can dismiss it. Each row
 * shows only the views whose promo field is set, and every one of those views opens the detail
 * screen.
 */
package ru.torlerel.app.ui.fragments.promo

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.promo.Promo
import ru.torlerel.app.promo.PROMO16
import ru.torlerel.app.ui.fragments.BaseTorlerelFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.ui.fragments.annotations.Title
import ru.torlerel.app.utils.RecyclerView.SimpleAdapter
import ru.torlerel.app.utils.RecyclerView.SimpleViewHolder

@Layout(R.layout.fragment_promo_recycler)
@Title(R.string.title_actions)
class PromoListFragment : BaseTorlerelFragment() {
    companion object {
        fun newInstance(): PromoListFragment {
            return PromoListFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }

    /**
     * The config is checked here rather than in onCreate, so a change takes effect each time the
     * screen comes back.
     */
    override fun onResume() {
        super.onResume()

        val activity = requireActivity()
        val act16 = TorlerelApplication.getAct16Config(activity.applicationContext)
        // A missing flag counts as active
        if (act16.active ?: true) {
            // Each resume installs a fresh adapter, replacing the one from the previous resume.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = PromoAdapter().apply {
                items = listOf(PROMO16)
            }
        } else {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = PromoAdapter().apply {
                items = emptyList()
            }

            // It is kept so that onPause can dismiss it before the fragment leaves the foreground.
            dialog = AlertDialog.Builder(activity)
                .setMessage(act16.message)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    fragmentManager!!.popBackStack()
                }
                .show()
        }
    }

    /**
     * Stays null until the first resume that finds the promotion inactive.
     */
    private var dialog: AlertDialog? = null

    /** The next resume shows the dialog again while the promo stays inactive. */
    override fun onPause() {
        dialog?.dismiss()
        super.onPause()
    }

    /**
     * The adapter is inner so that the holders it creates can reach the fragment.
     */
    inner class PromoAdapter : SimpleAdapter<Promo, PromoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_promo_with_image, parent, false)
                .run { PromoViewHolder(this) }
        }

        override fun onBindViewHolder(holder: PromoViewHolder, position: Int) {
            // items is always assigned in the apply block before the adapter is attached, so it is
            // set whenever rows are bound.
            holder.bind(items!![position])
        }
    }

    /**
     * The holder is inner so that bind can use the fragment's getString and context.
     */
    inner class PromoViewHolder(view: View) : SimpleViewHolder<Promo>(view) {
        val text: TextView = view.findViewById(R.id.textView_text)
        val banner: ImageView = view.findViewById(R.id.imageView_banner)
        val bottom: ImageView = view.findViewById(R.id.imageView_banner_spec)

        override fun bind(item: Promo) {
            // Holders are recycled, so all three views are hidden first; otherwise a view shown
            // for an earlier promo could stay visible.
            text.visibility = View.GONE
            banner.visibility = View.GONE
            bottom.visibility = View.GONE

            item.title?.let {
                text.visibility = View.VISIBLE
                // title holds a string resource id, resolved through the fragment.
                text.text = getString(it)
            }

            item.image?.let {
                banner.visibility = View.VISIBLE
                banner.setImageResource(it)
            }

            item.bottom?.let {
                bottom.visibility = View.VISIBLE
                bottom.setImageResource(it)
            }

            // Listeners are set again on every bind, so each one opens the promo that is currently
            // bound.
            text.setOnClickListener { PromoHelper.startPromoDetailActivity(context, item) }
            banner.setOnClickListener { PromoHelper.startPromoDetailActivity(context, item) }
            bottom.setOnClickListener { PromoHelper.startPromoDetailActivity(context, item) }
        }
    }
}
